package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Closes CallingIntermediate after a dialog that ends the call attempt.
 */
class AcceptClickListener implements View.OnClickListener {
	private final CallingIntermediate activity;

	AcceptClickListener(CallingIntermediate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
