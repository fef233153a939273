package com.solvidor.TimeToCall.Activities;

import android.view.View;

/** Closes UserStatus with result 0: the account may not go on. */
class DialogAcceptListener implements View.OnClickListener {

	private final UserStatus activity;

	DialogAcceptListener(UserStatus activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(0);
		activity.finish();
	}
}
