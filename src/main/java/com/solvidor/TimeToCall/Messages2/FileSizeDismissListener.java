package com.solvidor.TimeToCall.Messages2;

import android.content.DialogInterface;

/**
 * Drops dialog 520 once closed, so it is built afresh the next time.
 */
class FileSizeDismissListener implements DialogInterface.OnDismissListener {
	private final Messages2ThreadActivity activity;

	FileSizeDismissListener(Messages2ThreadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.removeDialog(520);
	}
}
