package com.solvidor.TimeToCall.Activities;


/**
 * Ends the pause InCall.scheduleRefresh put on its redraws.
 */
class FullScreenRunnable implements Runnable {
	private final InCall activity;

	FullScreenRunnable(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.onRefreshUITimer();
	}
}
