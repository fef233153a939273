/*
 * Hands each tap straight to the activity's onNextClicked; the tapped view is not used.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.view.View;

/** SignInActivity's next button. */
class NextButtonClickListener implements View.OnClickListener {

	private final SignInActivity activity;

	NextButtonClickListener(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onNextClicked();
	}
}
