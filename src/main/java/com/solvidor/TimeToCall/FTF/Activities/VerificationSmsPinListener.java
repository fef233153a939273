package com.solvidor.TimeToCall.FTF.Activities;

import com.solvidor.TimeToCall.telephony.PinListener;

/** Fills in and submits the PIN that came by SMS. */
class VerificationSmsPinListener implements PinListener {

	private final PhoneNumberVerificationActivity activity;

	VerificationSmsPinListener(PhoneNumberVerificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPinReceived(String pin) {
		activity.waitingForCall = false;
		activity.pinField.setText(pin);
		activity.submitPin(pin);
	}
}
