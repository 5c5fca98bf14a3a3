/*
 * Opens SettingActivity from the launch intent, as the launcher does. It checks the default style
 * and that opening the app queues the overlay service. The save test creates that service itself
 * and registers its binder for bindService, so that the activity's bind reaches a live overlay. It
 * then checks the stored values, the redraw of the line view, and that a bad colour changes
 * neither.
 */
package com.game.eightball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import droidudes.eightball.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	Application app = RuntimeEnvironment.getApplication();

	// As the launcher opens the app.
	SettingActivity launch() {
		// The package's launch intent resolves to SettingActivity as the launcher activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start and resume; idling then delivers the broadcast so the service
		// start is recorded.
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void openingTheAppShowsTheSettingsAndStartsTheOverlay() {
		SettingActivity activity = launch();
		// The defaults show because each test starts with empty preferences.
		assertEquals("#000000", ((EditText) activity.findViewById(R.id.lineColor)).getText().toString());
		assertEquals(127, ((SeekBar) activity.findViewById(R.id.lineAlpha)).getProgress());
		assertEquals(4, ((SeekBar) activity.findViewById(R.id.lineSize)).getProgress());
		assertEquals(EasyTouchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void saveStoresTheStyleAndRedrawsButRefusesABadColour() {
		SettingActivity activity = launch();
		// The host's part: create the service that the app started and hand its binder on.
		Intent started = shadowOf(app).getNextStartedService();
		// Only create is run: onCreate gives the service its mainLayout, and no start command is
		// needed here.
		EasyTouchService service = Robolectric.buildService(EasyTouchService.class, started).create().get();
		// This makes the shadow's bindService connect with the real LocalBinder, so the cast in
		// onServiceConnected succeeds.
		shadowOf(app).setComponentNameAndServiceForBindService(started.getComponent(), service.onBind(started));
		DrawView line = service.mainLayout.lineView;
		// Cleared so that only an invalidation caused by the save is counted.
		shadowOf(line).clearWasInvalidated();

		EditText color = activity.findViewById(R.id.lineColor);
		color.setText("#FF0000");
		((SeekBar) activity.findViewById(R.id.lineAlpha)).setProgress(200);
		((SeekBar) activity.findViewById(R.id.lineSize)).setProgress(7);
		activity.findViewById(R.id.save).performClick();
		// The shadow delivers onServiceConnected through the main looper, so updateLines runs only
		// after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("#FF0000", sp.getString("lineColor", null));
		assertEquals(200, sp.getInt("lineAlpha", -1));
		assertEquals(7, sp.getInt("lineSize", -1));
		assertTrue(shadowOf(line).wasInvalidated());

		shadowOf(line).clearWasInvalidated();
		// Four hex digits fail the colour check.
		color.setText("#FF00");
		activity.findViewById(R.id.save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The earlier colour is still stored, the field shows the error, and no bind happened, so
		// nothing was redrawn.
		assertEquals("#FF0000", sp.getString("lineColor", null));
		assertEquals(app.getString(R.string.bad_color), color.getError().toString());
		assertFalse(shadowOf(line).wasInvalidated());
	}
}
