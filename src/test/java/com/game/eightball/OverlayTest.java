/*
 * Runs EasyTouchService the way the device would. A boot broadcast makes the app start the
 * service, and the test builds the service from that recorded intent. Overlay windows are read
 * from Robolectric's window manager in the order they were added. Notification actions are sent as
 * PendingIntents and then replayed as start commands with rising start ids. The points are kept in
 * the private "myPref" file, apart from the line style in the default preferences. The tests cover
 * where the windows go, dragging, the minimum corner gap, show/hide, stopping, restarting after an
 * unrequested teardown, and the content intent.
 */
package com.game.eightball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The overlay service, its windows and its notification's actions. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("myPref", Context.MODE_PRIVATE);

	// Boot starts the service; the host creates it from the intent that the app started.
	ServiceController<EasyTouchService> boot() {
		// Idling the main looper delivers the broadcast, so the start it causes is recorded before
		// it is read.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(EasyTouchService.class.getName(), started.getComponent().getClassName());
		// Flags 0 and start id 1; send() uses 2 and the null-intent test uses 3.
		return Robolectric.buildService(EasyTouchService.class, started).create().startCommand(0, 1);
	}

	// Android hands a notification's PendingIntent to the service as a start command.
	void send(ServiceController<EasyTouchService> controller, PendingIntent pendingIntent) throws Exception {
		pendingIntent.send();
		controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
	}

	List<View> windows() {
		// The shadow keeps every view added through addView, still attached, in insertion order.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
		return wm.getViews();
	}

	// Drags the handle with this id to x,y and returns its window's centre.
	int[] drag(EasyTouchService service, int id, int x, int y) {
		for (View v : windows()) {
			if (v.getId() == id) {
				// The move event carries the finger's target as x,y; the layout's touch handler
				// moves both the window and the point.
				service.mainLayout.onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
				WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
				// Layout params give the window's top-left, so half the view's size is added to
				// get the centre that the handle stands for.
				return new int[] { p.x + v.getWidth() / 2, p.y + v.getHeight() / 2 };
			}
		}
		throw new AssertionError("no handle " + id);
	}

	@Test
	public void bootBringsUpTheWindowsAtTheSavedPointsAndTheNotification() {
		// Committed before boot because the service reads these points as it puts the windows up.
		prefs.edit().putInt("startX", 30).putInt("startY", 40).putInt("endX", 400).putInt("endY", 300)
				.putInt("midX", 150).putInt("midY", 160).putInt("angleX", 250).putInt("angleY", 90).commit();
		EasyTouchService service = boot().get();

		// The line view fills the screen from 0,0; each handle is centred on its point.
		int[][] expected = { { 1212, 0, 0 }, { 1211, 30, 40 }, { 1112, 400, 300 }, { 1111, 150, 160 }, { 2526, 250, 90 } };
		assertEquals(5, windows().size());
		for (int i = 0; i < 5; i++) {
			View v = windows().get(i);
			WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
			// Only handles are centred on their point; the line view's own origin is checked at
			// 0,0.
			boolean handle = i > 0;
			assertEquals(expected[i][0], v.getId());
			assertEquals(expected[i][1], p.x + (handle ? v.getWidth() / 2 : 0));
			assertEquals(expected[i][2], p.y + (handle ? v.getHeight() / 2 : 0));
		}
		assertEquals(400, service.mainLayout.lineView.endX);
		assertEquals(90, service.mainLayout.lineView.angleY);

		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals(app.getString(droidudes.eightball.R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// FLAG_ONGOING_EVENT means the user can't swipe the notification away; the tests below
		// rely on action 0 being stop and action 1 being show/hide.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("Stop Service", n.actions[0].title);
		assertEquals("Show/Hide", n.actions[1].title);
	}

	@Test
	public void aimAndCueHandlesMoveTheirWindowsTheirPointsAndTheirSavedPoints() {
		EasyTouchService service = boot().get();
		DrawView line = service.mainLayout.lineView;
		// Dragging the aim handle to 320,40 moves its window's centre to x 320 and sets DrawView's
		// angleX to 320. It also saves angleY 40 straight away.
		assertEquals(320, drag(service, MainLayout.ANGLE_BUTTON, 320, 40)[0]);
		assertEquals(320, line.angleX);
		assertEquals(40, prefs.getInt("angleY", -1));
		assertEquals(70, drag(service, MainLayout.MID_BUTTON, 90, 70)[1]);
		assertEquals(90, line.midX);
		assertEquals(70, prefs.getInt("midY", -1));
	}

	@Test
	public void cornersMoveButKeepAHundredPixelsApart() {
		EasyTouchService service = boot().get();
		DrawView line = service.mainLayout.lineView;
		// The corners start at 0,0 and 200,200. Only the axis that keeps the gap moves.
		assertEquals(100, drag(service, MainLayout.MAIN_BUTTON_ID, 100, 50)[0]);
		assertEquals(0, line.startX);
		// -1 is the getInt default, showing that a refused axis writes nothing.
		assertEquals(-1, prefs.getInt("startX", -1));
		assertEquals(50, line.startY);
		// At 30,100 the x gap to 200 is 170 and is taken. The y gap from 100 to 200 is only 100,
		// so startY stays at the saved 50.
		drag(service, MainLayout.MAIN_BUTTON_ID, 30, 100);
		assertEquals(30, line.startX);
		assertEquals(50, prefs.getInt("startY", -1));
		// End at 130,300: x is 100 from startX 30 and is refused; y is 250 from startY 50 and is
		// taken.
		drag(service, MainLayout.MAIN_BUTTON_2_ID, 130, 300);
		assertEquals(200, line.endX);
		assertEquals(300, line.endY);
		// End at 250,150: x is 220 from 30 and is taken; y is only 100 from 50, so endY keeps the
		// saved 300.
		drag(service, MainLayout.MAIN_BUTTON_2_ID, 250, 150);
		assertEquals(250, line.endX);
		assertEquals(300, prefs.getInt("endY", -1));
	}

	@Test
	public void showHideTogglesAllFiveViewsAndANullIntentChangesNothing() throws Exception {
		ServiceController<EasyTouchService> controller = boot();
		PendingIntent showHide = shadowOf(controller.get()).getLastForegroundNotification().actions[1].actionIntent;
		send(controller, showHide);
		// A null start command between the two toggles must leave the overlay hidden, which the
		// next loop checks.
		controller.get().onStartCommand(null, 0, 3);
		for (View v : windows())
			assertEquals(View.GONE, v.getVisibility());
		send(controller, showHide);
		for (View v : windows())
			assertEquals(View.VISIBLE, v.getVisibility());
	}

	@Test
	public void stopRemovesTheWindowsAndStopsWithoutRestart() throws Exception {
		ServiceController<EasyTouchService> controller = boot();
		send(controller, shadowOf(controller.get()).getLastForegroundNotification().actions[0].actionIntent);
		assertTrue(windows().isEmpty());
		assertTrue(shadowOf(controller.get()).isForegroundStopped());
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		// After a stop request, destroying the service and idling must queue no new start.
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void teardownNotAskedForStartsTheServiceAgain() {
		// Destroying without a stop request, then idling, must queue a fresh start of
		// EasyTouchService.
		boot().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EasyTouchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theNotificationOpensTheSettings() throws Exception {
		ServiceController<EasyTouchService> controller = boot();
		send(controller, shadowOf(controller.get()).getLastForegroundNotification().contentIntent);
		assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
