package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * OK on the collect-error dialog closes the screen.
 */
class ErrorOkListener implements View.OnClickListener {
	private final SendLogActivity activity;

	ErrorOkListener(SendLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
