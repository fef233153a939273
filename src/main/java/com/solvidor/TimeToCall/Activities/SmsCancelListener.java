/*
 * Cancelling the dialog, for example with back, ends the active call through
 * InCall.finishActiveCall.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.DialogInterface;

/**
 * Declining the invite text message closes InCall.
 */
class SmsCancelListener implements DialogInterface.OnCancelListener {
	private final InCall activity;

	SmsCancelListener(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		InCall.finishActiveCall(activity);
	}
}
