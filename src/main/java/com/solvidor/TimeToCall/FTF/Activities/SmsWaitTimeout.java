/*
 * Each run calls stopSmsListening on the activity, with no waiting flag checked first.
 */
package com.solvidor.TimeToCall.FTF.Activities;

/** Stops listening for the PIN SMS. */
class SmsWaitTimeout implements Runnable {

	private final PhoneNumberVerificationActivity activity;

	SmsWaitTimeout(PhoneNumberVerificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.stopSmsListening();
	}
}
