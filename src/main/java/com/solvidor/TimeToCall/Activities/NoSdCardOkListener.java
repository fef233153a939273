package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * OK on the no-storage dialog closes the screen.
 */
class NoSdCardOkListener implements View.OnClickListener {
	private final SendLogActivity activity;

	NoSdCardOkListener(SendLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
