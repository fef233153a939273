package com.solvidor.TimeToCall.Activities;

import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;

/**
 * Hides a video call's controls and headers, so the video fills the screen.
 */
class AutoFullScreenRunnable implements Runnable {
	private final InCall activity;

	AutoFullScreenRunnable(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		CallInfo call = AppTracker.getInstance().activeCall;
		if (call != null && call.video && call.isConnected()) {
			activity.remoteHeaderHidden = true;
			activity.autoFullScreenCount++;
			activity.refreshDialpadButtons(true);
			InCall.refreshRemoteHeaders(activity, "autoFullScreen");
		}
	}
}
