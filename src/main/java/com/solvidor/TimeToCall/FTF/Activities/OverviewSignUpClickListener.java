/*
 * Starts SignUpActivity from the overview activity with request code 1, which keeps its result
 * apart from sign in's request 2.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.view.View;

/** Opens sign up as request 1. */
class OverviewSignUpClickListener implements View.OnClickListener {

	private final OverviewWifoneActivity activity;

	OverviewSignUpClickListener(OverviewWifoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SignUpActivity.start(activity, 1);
	}
}
