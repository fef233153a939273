package com.solvidor.TimeToCall.Activities;

import android.content.DialogInterface;

/**
 * The negative button of the OK/cancel dialog of SolvidorBaseActivity (Cancel, or the caption
 * the screen gave it): hands on to the screen's onConfirmCancel.
 */
class OkCancelDialogCancelListener implements DialogInterface.OnClickListener {
	private final SolvidorBaseActivity activity;

	OkCancelDialogCancelListener(SolvidorBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onConfirmCancel();
	}
}
