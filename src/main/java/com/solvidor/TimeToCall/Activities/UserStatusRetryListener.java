/*
 * The retry button on the failed user info dialog. It calls CallingIntermediate.requestUserInfo
 * again and leaves the screen open.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Asks for the account's user info again.
 */
class UserStatusRetryListener implements View.OnClickListener {
	private final CallingIntermediate activity;

	UserStatusRetryListener(CallingIntermediate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestUserInfo();
	}
}
