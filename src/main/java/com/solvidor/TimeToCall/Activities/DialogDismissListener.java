package com.solvidor.TimeToCall.Activities;

import android.content.DialogInterface;

/**
 * A dialog about a failed call closes InCall with it.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
	private final InCall activity;

	DialogDismissListener(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		InCall.finishActiveCall(activity);
	}
}
