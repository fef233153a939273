package com.solvidor.TimeToCall.Activities;

import com.solvidor.TimeToCall.calls.AppTracker;

/**
 * Follows the alerting call on the incoming call screen.
 */
class IncomingCallUpdater implements Runnable {
	private final IncomingCall activity;

	IncomingCallUpdater(IncomingCall activity) {
		this.activity = activity;
	}

	/** The screen closes once the call no longer alerts (answered elsewhere, rejected or gone). */
	@Override
	public void run() {
		AppTracker tracker = AppTracker.getInstance();
		if (!tracker.alertingIncoming || tracker.activeCall == null) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		} else {
			activity.callbackListener.present(tracker.activeCall);
		}
	}
}
