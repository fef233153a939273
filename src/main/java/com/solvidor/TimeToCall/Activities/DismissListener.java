package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes CallInitActivity with its error dialog.
 */
class DismissListener implements DialogInterface.OnDismissListener {
	private final CallInitActivity activity;

	DismissListener(CallInitActivity activity) {
		this.activity = activity;
	}

	/** An error dialog ends the attempt: the caller gets RESULT_CANCELED. */
	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
