/*
 * Keeps the reset button in step with the email text after every edit.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.text.Editable;
import android.text.TextWatcher;

/** Enables ResetPasswordActivity's button while the email field holds text. */
class ResetEmailTextWatcher implements TextWatcher {

	private final ResetPasswordActivity activity;

	ResetEmailTextWatcher(ResetPasswordActivity activity) {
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
		// The text is trimmed, so spaces alone leave the button disabled; the email's format is
		// not checked here.
		activity.resetButton.setEnabled(s.toString().trim().length() > 0);
	}
}
