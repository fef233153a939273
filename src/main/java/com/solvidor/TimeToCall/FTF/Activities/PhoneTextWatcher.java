package com.solvidor.TimeToCall.FTF.Activities;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;

/** Formats SignUpActivity's phone number as typed and re-checks the form. */
class PhoneTextWatcher extends PhoneNumberFormattingTextWatcher {

	private final SignUpActivity activity;

	PhoneTextWatcher(SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public synchronized void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		activity.onFormReady();
	}
}
