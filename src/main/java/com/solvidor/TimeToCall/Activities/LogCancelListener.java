package com.solvidor.TimeToCall.Activities;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog stops collecting the log and closes the screen.
 */
class LogCancelListener implements DialogInterface.OnCancelListener {
	private final SendLogActivity activity;

	LogCancelListener(SendLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.cancelTask();
		activity.finish();
	}
}
