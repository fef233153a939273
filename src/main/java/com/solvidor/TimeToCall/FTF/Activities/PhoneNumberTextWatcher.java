/*
 * Lets the platform watcher format the text first, then asks the activity to refresh its next
 * button.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;

/** Formats PhoneNumberActivity's number as typed and updates its next button. */
class PhoneNumberTextWatcher extends PhoneNumberFormattingTextWatcher {

	private final PhoneNumberActivity activity;

	PhoneNumberTextWatcher(PhoneNumberActivity activity) {
		this.activity = activity;
	}

	@Override
	public synchronized void afterTextChanged(Editable s) {
		// Calling super first means updateNextButton sees the already formatted text.
		super.afterTextChanged(s);
		activity.updateNextButton();
	}
}
