/*
 * Starts SignInActivity from the overview activity with request code 2 and null as the extra
 * argument; the tapped view is ignored.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.view.View;

/** Opens sign in as request 2. */
class OverviewSignInClickListener implements View.OnClickListener {

	private final OverviewWifoneActivity activity;

	OverviewSignInClickListener(OverviewWifoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SignInActivity.start(activity, 2, null);
	}
}
