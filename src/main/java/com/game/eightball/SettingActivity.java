/*
 * Launcher screen for the overlay's line style. onCreate sends the ReceiverCall broadcast and
 * fills the colour field and the two seek bars from the default preferences. onClick checks the
 * colour, commits all three values, then binds to EasyTouchService without creating it.
 * onServiceConnected asks the running overlay to redraw and then unbinds at once. The activity is
 * its own click listener and service connection, so one save makes one bind, one redraw and one
 * unbind.
 */
package com.game.eightball;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import droidudes.eightball.R;

/**
 * Launcher activity: starts the overlay through ReceiverCall and edits the line style that
 * DrawView reads from the default preferences. A save makes the running overlay redraw.
 */
public class SettingActivity extends Activity implements View.OnClickListener, ServiceConnection {

	/**
	 * Set in onCreate and read by onClick, so a save always takes what is on screen at that
	 * moment.
	 */
	EditText lineColor;
	SeekBar lineAlpha, lineSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		sendBroadcast(new Intent(ReceiverCall.BUTTONRECEIVER));

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		lineColor = findViewById(R.id.lineColor);
		lineAlpha = findViewById(R.id.lineAlpha);
		lineSize = findViewById(R.id.lineSize);
		// Used when nothing is saved yet; the seek bars' progress values are stored unchanged as
		// alpha and width.
		lineColor.setText(sp.getString("lineColor", "#000000"));
		lineAlpha.setProgress(sp.getInt("lineAlpha", 127));
		lineSize.setProgress(sp.getInt("lineSize", 4));
		findViewById(R.id.save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed so that spaces around a valid colour neither fail the check nor get saved.
		String color = lineColor.getText().toString().trim();
		// DrawView parses this on every draw, so a colour it refuses is never saved.
		try {
			// Android's parser throws for text it can't read, such as "#FF00" with only four hex
			// digits; the field then shows the error and nothing is written.
			Color.parseColor(color);
		} catch (RuntimeException e) {
			lineColor.setError(getString(R.string.bad_color));
			return;
		}
		// commit writes synchronously, so the new values are stored before the service is asked to
		// redraw from them.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("lineColor", color)
				.putInt("lineAlpha", lineAlpha.getProgress())
				.putInt("lineSize", lineSize.getProgress())
				.commit();
		// Flags 0 omit BIND_AUTO_CREATE, so this only connects to a service that is already
		// running; with none running the style is still saved but nothing redraws.
		bindService(new Intent(this, EasyTouchService.class), this, 0);
	}

	/**
	 * The binder is the service's in-process LocalBinder, so the cast reaches the live overlay;
	 * unbinding here keeps the connection for just this one call.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		((EasyTouchService.LocalBinder) binder).getService().mainLayout.updateLines();
		unbindService(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
