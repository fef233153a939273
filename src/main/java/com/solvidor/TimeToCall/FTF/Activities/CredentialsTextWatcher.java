/*
 * Reacts only after an edit is complete, so onFormReady sees the field's final content.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.text.Editable;
import android.text.TextWatcher;

/** Re-checks the form of a FTFCredentialsFormActivity after each edit. */
class CredentialsTextWatcher implements TextWatcher {

	private final FTFCredentialsFormActivity activity;

	CredentialsTextWatcher(FTFCredentialsFormActivity activity) {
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
		// Runs after every edit, deletions included, so the form state follows the current text.
		activity.onFormReady();
	}
}
