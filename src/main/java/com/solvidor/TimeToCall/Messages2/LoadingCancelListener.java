/*
 * Cancelling the loading dialog finishes Messages2ThreadActivity, which returns the user to the
 * screen beneath the thread.
 */
package com.solvidor.TimeToCall.Messages2;

import android.content.DialogInterface;

/**
 * Giving up the wait leaves the thread.
 */
class LoadingCancelListener implements DialogInterface.OnCancelListener {
	private final Messages2ThreadActivity activity;

	LoadingCancelListener(Messages2ThreadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
