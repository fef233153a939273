/*
 * Opens MyAccountActivity and finishes CallingIntermediate. The call attempt is dropped, and the
 * user lands on the account screen.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.view.View;

/**
 * Shows the suspended account.
 */
class SuspendedAccountListener implements View.OnClickListener {
	private final CallingIntermediate activity;

	SuspendedAccountListener(CallingIntermediate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, MyAccountActivity.class));
		// The activity is finished, so going back from the account screen does not return to the
		// abandoned call.
		activity.finish();
	}
}
