package com.solvidor.TimeToCall.FTF.Activities;

/** Ends a wait for the PIN that lasted too long, so that the PIN can be typed. */
class CallWaitTimeout implements Runnable {

	private final PhoneNumberVerificationActivity activity;

	CallWaitTimeout(PhoneNumberVerificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.waitingForCall) {
			activity.waitingForCall = false;
			activity.hideLoading();
			activity.stopCallStateListening();
		}
	}
}
