package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * OK on the confirm dialog starts collecting the log.
 */
class ConfirmSendListener implements View.OnClickListener {
	private final SendLogActivity activity;

	ConfirmSendListener(SendLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.collectLog();
	}
}
