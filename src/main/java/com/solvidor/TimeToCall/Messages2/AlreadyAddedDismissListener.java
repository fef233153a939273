package com.solvidor.TimeToCall.Messages2;

import android.content.DialogInterface;

/**
 * Drops dialog 514 once closed, so it is built afresh the next time.
 */
class AlreadyAddedDismissListener implements DialogInterface.OnDismissListener {
	private final Messages2ThreadActivity activity;

	AlreadyAddedDismissListener(Messages2ThreadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.removeDialog(514);
	}
}
