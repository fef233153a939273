package com.solvidor.TimeToCall.Activities;

import android.content.DialogInterface;

/**
 * OK on the error dialog of SolvidorBaseActivity: hands on to the screen's onErrorDialogOk.
 */
class ErrorDialogOkListener implements DialogInterface.OnClickListener {
	private final SolvidorBaseActivity activity;

	ErrorDialogOkListener(SolvidorBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onErrorDialogOk();
	}
}
