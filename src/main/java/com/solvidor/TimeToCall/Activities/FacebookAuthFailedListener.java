package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * OK on the auth-failed dialog closes the Facebook screen.
 */
class FacebookAuthFailedListener implements View.OnClickListener {
	private final FacebookManager activity;

	FacebookAuthFailedListener(FacebookManager activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
