/*
 * Cancel listener for InCall's invite dialog. Cancelling, for example with the back key, ends the
 * active call through InCall.finishActiveCall.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.DialogInterface;

/**
 * Declining the invite closes InCall.
 */
class InviteCancelListener implements DialogInterface.OnCancelListener {
	private final InCall activity;

	InviteCancelListener(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		InCall.finishActiveCall(activity);
	}
}
