package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Cancel on the confirm dialog closes the screen.
 */
class ConfirmCancelListener implements View.OnClickListener {
	private final SendLogActivity activity;

	ConfirmCancelListener(SendLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
