package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Confirms the sign-out dialog of the about screen.
 */
class SignoutOkListener implements View.OnClickListener {
	private final AboutActivity activity;

	SignoutOkListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.signOut();
	}
}
