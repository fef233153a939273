package com.solvidor.TimeToCall.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvidor.TimeToCall.calls.AppTracker;

/**
 * Hears the call events while a lock screen shows.
 */
class LockScreenReceiver extends BroadcastReceiver {
	private final LockScreen activity;

	LockScreenReceiver(LockScreen activity) {
		this.activity = activity;
	}

	/** The lock screen goes once no call alerts or is up. */
	@Override
	public void onReceive(Context context, Intent intent) {
		AppTracker tracker = AppTracker.getInstance();
		if (!tracker.alertingIncoming && tracker.activeCall == null && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
