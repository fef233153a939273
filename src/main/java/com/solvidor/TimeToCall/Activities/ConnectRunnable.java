package com.solvidor.TimeToCall.Activities;


/**
 * Opens the keypad and media controls once the call has connected.
 */
class ConnectRunnable implements Runnable {
	private final InCall activity;

	ConnectRunnable(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		InCall.getKeypad(activity).setKeysEnabled(true);
		activity.mediaButton.setEnabled(true);
		activity.remoteQualityReporter.refresh();
	}
}
