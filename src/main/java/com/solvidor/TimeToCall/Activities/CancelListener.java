/*
 * Ends the call attempt by finishing CallingIntermediate whenever a dialog it is set on is
 * cancelled.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.DialogInterface;

/**
 * A cancelled dialog ends the call attempt.
 */
class CancelListener implements DialogInterface.OnCancelListener {
	private final CallingIntermediate activity;

	CancelListener(CallingIntermediate activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
