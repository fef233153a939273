package com.solvidor.TimeToCall.Activities;

import android.content.DialogInterface;

/**
 * The positive button of the OK/cancel dialog of SolvidorBaseActivity: hands on to the screen's
 * onConfirmOk.
 */
class OkCancelDialogOkListener implements DialogInterface.OnClickListener {
	private final SolvidorBaseActivity activity;

	OkCancelDialogOkListener(SolvidorBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onConfirmOk();
	}
}
