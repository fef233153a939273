/*
 * The keypadShown check makes a late or repeated run do nothing.
 */
package com.solvidor.TimeToCall.Activities;


/**
 * Closes InCall's keypad.
 */
class HideKeypadTask implements Runnable {
	private final InCall activity;

	HideKeypadTask(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.keypadShown) {
			activity.toggleKeypad(false);
		}
	}
}
