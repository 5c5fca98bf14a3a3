/*
 * Runs as a foreground service that owns the overlay. onCreate builds MainLayout's drawing view
 * and draggable buttons, then posts an ongoing notification whose actions send intents back to
 * this service. onStartCommand dispatches those actions to toggling visibility, stopping, or
 * opening SettingActivity. Bound clients reach the instance through LocalBinder. A destroy that
 * did not come from stopService broadcasts ReceiverCall.BUTTONRECEIVER, and ReceiverCall answers
 * it by starting the service again.
 */
package com.game.eightball;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import droidudes.eightball.R;

public class EasyTouchService extends Service {

	View backView;
	MainLayout mainLayout;

	private final IBinder mBinder = new LocalBinder();

	public static final String ACTION_HIDE = "com.droidudes.action.HIDE";
	public static final String ACTION_STOP = "com.droidudes.action.STOP";
	public static final String ACTION_SETTINGS = "com.droidudes.action.SETTINGS";

	boolean isStopingSelf = false;

	@Override
	public void onCreate() {
		super.onCreate();
		isHide = false;
		// MainLayout casts its context to this service. The drawing view is created before the
		// buttons because the buttons' touch handler updates it.
		mainLayout = new MainLayout(this);
		backView = mainLayout.initiateBackView();
		mainLayout.initiateButtons();

		NOTIFICATION_ID = 121125;
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

		Intent hideIntent = new Intent(this, EasyTouchService.class).setAction(ACTION_HIDE);
		hideIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent stopIntent = new Intent(this, EasyTouchService.class).setAction(ACTION_STOP);
		hideIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent settingsIntent = new Intent(this, EasyTouchService.class).setAction(ACTION_SETTINGS);
		hideIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The three pending intents share request code 1 but differ in action, so they stay
		// distinct and do not replace each other.
		PendingIntent hidePendingIntent = PendingIntent.getService(getApplicationContext(), 1, hideIntent, PendingIntent.FLAG_IMMUTABLE);
		PendingIntent stopPendingIntent = PendingIntent.getService(getApplicationContext(), 1, stopIntent, PendingIntent.FLAG_IMMUTABLE);
		PendingIntent settingsPendingIntent = PendingIntent.getService(getApplicationContext(), 1, settingsIntent, PendingIntent.FLAG_IMMUTABLE);

		mBuilder.setSmallIcon(R.drawable.eight_ball_img);

		mBuilder.setContentTitle(getString(R.string.app_name));
		mBuilder.setContentText("Open Settings");
		mBuilder
				.setAutoCancel(false)
				.addAction(android.R.drawable.ic_menu_close_clear_cancel,
						"Stop Service", stopPendingIntent)
				.addAction(android.R.drawable.ic_menu_rotate, "Show/Hide",
						hidePendingIntent);
		mBuilder.setContentIntent(settingsPendingIntent);
		mNotification = mBuilder.build();

		// Keeps the notification from being cleared or swiped away.
		mNotification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		mNotification.tickerText = getString(R.string.app_name);

		startForeground(NOTIFICATION_ID, mNotification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can deliver a null intent when it restarts the service after killing it.
		if (intent == null)
			return super.onStartCommand(intent, flags, startId);
		String action = intent.getAction();
		if (action != null) {
			if (action.equals(ACTION_HIDE)) {
				toggleShowHide();
			} else if (action.equals(ACTION_STOP)) {
				stopService();
			} else if (action.equals(ACTION_SETTINGS)) {
				startActivity(new Intent(this, SettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public class LocalBinder extends Binder {
		EasyTouchService getService() {
			return EasyTouchService.this;
		}
	}

	int NOTIFICATION_ID;

	Notification mNotification = null;

	public void stopService() {
		// Set before teardown so that onDestroy sees the stop was requested and skips the restart
		// broadcast.
		isStopingSelf = true;
		mainLayout.removeAllLayouts();
		stopForeground(true);
		stopSelf();
		stopSelfResult(startId);
	}

	int startId;

	@Override
	public void onDestroy() {
		Log.i("Service Stop", "stoping....");
		if (!isStopingSelf) {
			isStopingSelf = false;
			sendBroadcast(new Intent(ReceiverCall.BUTTONRECEIVER));
		}
		super.onDestroy();
	}

	boolean isHide;

	public void toggleShowHide() {
		// isHide starts false in onCreate and flips on each call.
		if (!isHide) {
			mainLayout.toggleHideAll(View.GONE);
			isHide = true;
		} else {
			mainLayout.toggleHideAll(View.VISIBLE);
			isHide = false;
		}
	}

}
