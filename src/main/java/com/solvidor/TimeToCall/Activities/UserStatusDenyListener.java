package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Gives up the call when the account's status cannot be fetched.
 */
class UserStatusDenyListener implements View.OnClickListener {
	private final CallingIntermediate activity;

	UserStatusDenyListener(CallingIntermediate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
