/*
 * Wraps InCall.hangupCall in a Runnable so it can be posted and run later.
 */
package com.solvidor.TimeToCall.Activities;


/**
 * Ends InCall's active call.
 */
class EndCallRunnable implements Runnable {
	private final InCall activity;

	EndCallRunnable(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.hangupCall();
	}
}
