/*
 * Finishes the RetryCall screen without placing a call or changing any call state.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Closes the retry prompt.
 */
class RetryRejectClickListener implements View.OnClickListener {
	private final RetryCall activity;

	RetryRejectClickListener(RetryCall activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
