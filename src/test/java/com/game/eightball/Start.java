/*
 * Runs the app end to end as a printout rather than as checks. It launches the settings screen,
 * creates and starts the service it queued, and registers that service's binder for bindService.
 * It then prints the settings values, each overlay window, and the notification with its actions.
 * Last it draws the line view over a white bitmap the size of the display and writes it out as a
 * PNG.
 */
package com.game.eightball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import droidudes.eightball.R;

/**
 * The start: runs the app in its host, Robolectric, as a phone's user starts it, and does only the
 * host's part. Prints what is on screen and saves the overlay to target/overlay.png.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher opens the app's launcher activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, launch).setup().get();
		// Delivers the broadcast sent from onCreate; without it getNextStartedService would have
		// nothing to return.
		shadowOf(Looper.getMainLooper()).idle();
		// The host creates the service that the app started, and hands its binder to bindService.
		Intent started = shadowOf(app).getNextStartedService();
		// As in OverlayTest's boot, the service is created and given start id 1 before its
		// foreground notification is read.
		EasyTouchService service = Robolectric.buildService(EasyTouchService.class, started).create().startCommand(0, 1).get();
		// Registers the binder so that a save clicked in the settings screen would reach this
		// service; nothing here clicks it.
		shadowOf(app).setComponentNameAndServiceForBindService(started.getComponent(), service.onBind(started));

		System.out.println("Screen: " + settings.getTitle() + " settings: colour "
				+ ((EditText) settings.findViewById(R.id.lineColor)).getText() + ", alpha "
				+ ((SeekBar) settings.findViewById(R.id.lineAlpha)).getProgress() + ", width "
				+ ((SeekBar) settings.findViewById(R.id.lineSize)).getProgress());
		ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(WindowManager.class));
		System.out.println("Overlay windows:");
		for (View v : windows.getViews()) {
			WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
			// p.x and p.y are each window's top-left, so a handle prints half its size up and left
			// of the point it stands for.
			System.out.println("  " + v.getClass().getSimpleName() + " id " + v.getId() + " at " + p.x + "," + p.y
					+ (v.getVisibility() == View.VISIBLE ? " visible" : " hidden"));
		}
		Notification n = shadowOf(service).getLastForegroundNotification();
		// If the notification has no text, Java string concatenation prints "null" in its place.
		System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
				+ n.extras.getCharSequence(Notification.EXTRA_TEXT)
				+ ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? " (ongoing)" : ""));
		for (Notification.Action a : n.actions)
			System.out.println("  action: " + a.title);

		// The overlay as DrawView draws it, over a white screen.
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// Filling with white first makes the transparent parts of the overlay show as white in the
		// saved image.
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		// The line view draws straight onto the bitmap, using the style in the default preferences
		// at that moment.
		service.mainLayout.lineView.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target directory does not exist; try-with-resources
		// closes the file even if compressing fails.
		try (FileOutputStream out = new FileOutputStream("target/overlay.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved the overlay to target/overlay.png");
	}
}
