/*
 * When the next button is tapped, the text in the activity's PIN field is passed to submitPin.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.view.View;

/** Submits the PIN typed in PhoneNumberVerificationActivity. */
class VerificationNextClickListener implements View.OnClickListener {

	private final PhoneNumberVerificationActivity activity;

	VerificationNextClickListener(PhoneNumberVerificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Surrounding whitespace is trimmed first, so " 1234 " is submitted as "1234".
		activity.submitPin(activity.pinField.getText().toString().trim());
	}
}
