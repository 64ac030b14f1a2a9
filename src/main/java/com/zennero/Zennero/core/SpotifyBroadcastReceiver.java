/*
 * Forwards every broadcast it receives to SpotifyService through WakefulBroadcastReceiver, so a
 * wake lock keeps the device awake while the service starts.
 */
package com.zennero.Zennero.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zennero.Zennero.analyzer.Slog;

public class SpotifyBroadcastReceiver extends WakefulBroadcastReceiver
{

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		// setComponent retargets the received intent itself, so its action and extras reach the
		// service unchanged.
		final ComponentName comp = new ComponentName(context.getPackageName(),
				SpotifyService.class.getName());

		Slog.i(getClass(), "Broadcast received");

		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
