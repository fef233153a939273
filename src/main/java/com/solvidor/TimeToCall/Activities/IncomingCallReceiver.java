package com.solvidor.TimeToCall.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the call events while the incoming call screen shows.
 */
class IncomingCallReceiver extends BroadcastReceiver {
	private final IncomingCall activity;

	IncomingCallReceiver(IncomingCall activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.updateRunnable.run();
	}
}
