/*
 * Starts EasyTouchService on boot, or on the broadcast the service sends when it is destroyed
 * without stopService.
 */
package com.game.eightball;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReceiverCall extends BroadcastReceiver {
	private static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	public static final String BUTTONRECEIVER = "com.droidudes.eightballline";

	@Override
	public void onReceive(Context context, Intent intent) {
		// contains matches any action that holds either string, not only exact matches.
		if (intent.getAction().contains(BUTTONRECEIVER)
				|| intent.getAction().contains(BOOT_COMPLETED)) {
			Log.i("Service Stops", "Ohhhhhhh");
			context.startService(new Intent(context, EasyTouchService.class));
		}
	}
}
