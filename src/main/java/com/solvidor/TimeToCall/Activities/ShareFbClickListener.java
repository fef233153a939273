/*
 * A tap starts the ShareOnFacebook activity on top of the share center. The share center stays
 * open and does not finish.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.view.View;

/**
 * The share-on-Facebook row opens ShareOnFacebook.
 */
class ShareFbClickListener implements View.OnClickListener {
	private final ShareCenter activity;

	ShareFbClickListener(ShareCenter activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, ShareOnFacebook.class));
	}
}
