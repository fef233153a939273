/*
 * Re-evaluates the next button after every edit, reading both fields from the activity rather than
 * using the edited text.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.text.Editable;
import android.text.TextWatcher;

/** Enables SignInActivity's next button while both email and password hold text. */
class FormTextWatcher implements TextWatcher {

	private final SignInActivity activity;

	FormTextWatcher(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Email is trimmed, so spaces alone keep the button off; the password is not trimmed, so a
		// password of only spaces counts as text.
		activity.nextButton.setEnabled(activity.emailField.getText().toString().trim().length() > 0
				&& activity.passwordField.getText().length() > 0);
	}
}
