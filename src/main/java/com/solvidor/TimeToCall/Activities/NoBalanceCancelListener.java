/*
 * A click ends the active call through InCall's static helper, passing this screen as its context.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Closes InCall without buying credit.
 */
class NoBalanceCancelListener implements View.OnClickListener {
	private final InCall activity;

	NoBalanceCancelListener(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		InCall.finishActiveCall(activity);
	}
}
