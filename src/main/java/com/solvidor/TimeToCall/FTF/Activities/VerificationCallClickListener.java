package com.solvidor.TimeToCall.FTF.Activities;

import android.view.View;

import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.credentials.PhoneNumber;

/** Asks for the PIN by a phone call instead of an SMS, and waits for the call. */
class VerificationCallClickListener implements View.OnClickListener {

	private final PhoneNumberVerificationActivity activity;

	VerificationCallClickListener(PhoneNumberVerificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PhoneNumber number = activity.credentials != null ? activity.credentials.getPhoneNumber() : activity.newPhoneNumber;
		if (number == null) {
			return;
		}
		VerificationRequester.requestPin(number, true, activity.requestCode != 1);
		activity.startCallStateListening();
		PhoneNumberVerificationActivity.waitForCall(activity, R.string.phone_verification_call_loading_message);
	}
}
