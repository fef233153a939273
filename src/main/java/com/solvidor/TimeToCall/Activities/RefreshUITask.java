/*
 * A runnable that reschedules itself on InCall's handler: each run writes the connected call's
 * length into the active header's status, then posts itself again a second later until the
 * activity finishes.
 */
package com.solvidor.TimeToCall.Activities;

import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;

/**
 * Draws InCall's controls once, then shows the connected call's length (mm:ss) every second.
 */
class RefreshUITask implements Runnable {
	static final int INTERVAL_MS = 1000;
	private final InCall activity;
	private boolean drawn = false;

	RefreshUITask(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isFinishing()) {
			return;
		}
		if (!drawn) {
			drawn = true;
			activity.refreshDialpadButtons(false);
			InCall.refreshRemoteHeaders(activity, "refreshUI");
		}
		CallInfo call = AppTracker.getInstance().activeCall;
		if (call != null && call.isConnected() && activity.activeRemoteHeader != null) {
			long seconds = call.getCallLengthInSeconds();
			// Example: 125 seconds gives 125 / 60 = 2 and 125 % 60 = 5, shown as 02:05.
			activity.activeRemoteHeader.setStatus(String.format("%02d:%02d", seconds / 60, seconds % 60));
		}
		activity.handler.postDelayed(this, INTERVAL_MS);
	}
}
