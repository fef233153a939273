package com.solvidor.TimeToCall.Activities;

import android.view.View;

/** Asks UserStatus to fetch the user info again. */
class ErrorRetryListener implements View.OnClickListener {

	private final UserStatus activity;

	ErrorRetryListener(UserStatus activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.callGetUserInfo();
	}
}
