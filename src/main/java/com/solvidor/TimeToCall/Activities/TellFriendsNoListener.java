package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * No on the share center's tell-friends dialog closes it.
 */
class TellFriendsNoListener implements View.OnClickListener {
	private final ShareCenter activity;

	TellFriendsNoListener(ShareCenter activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dismissDialog(0);
	}
}
