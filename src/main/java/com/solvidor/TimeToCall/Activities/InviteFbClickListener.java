/*
 * Click handler of the share center that starts InviteFriendsOnFacebook on top of it. ShareCenter
 * is not finished, so going back returns to it.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.view.View;

/**
 * The invite-on-Facebook row opens InviteFriendsOnFacebook.
 */
class InviteFbClickListener implements View.OnClickListener {
	private final ShareCenter activity;

	InviteFbClickListener(ShareCenter activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, InviteFriendsOnFacebook.class));
	}
}
