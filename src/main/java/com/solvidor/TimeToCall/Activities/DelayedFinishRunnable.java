package com.solvidor.TimeToCall.Activities;


/**
 * Closes InCall once its call has ended.
 */
class DelayedFinishRunnable implements Runnable {
	private final InCall activity;

	DelayedFinishRunnable(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		InCall.finishActiveCall(activity);
	}
}
