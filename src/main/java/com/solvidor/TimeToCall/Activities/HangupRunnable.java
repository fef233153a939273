/*
 * Hangs up whichever call is active when it runs, which may not be the call that was active when
 * it was posted.
 */
package com.solvidor.TimeToCall.Activities;

import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;

/**
 * Sends the hangup InCall.hangupCall put off.
 */
class HangupRunnable implements Runnable {
	private final InCall activity;

	HangupRunnable(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		CallInfo call = AppTracker.getInstance().activeCall;
		// If no call is active by then, there is nothing to hang up.
		if (call != null) {
			CallHandler.hangup(activity, call.id);
		}
	}
}
