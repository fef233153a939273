package com.solvidor.TimeToCall.FTF.Activities;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/** When the PIN call rings, the waiting ends so that the PIN it tells can be typed. */
class VerificationPhoneStateListener extends PhoneStateListener {

	private final PhoneNumberVerificationActivity activity;

	VerificationPhoneStateListener(PhoneNumberVerificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCallStateChanged(int state, String phoneNumber) {
		if (state == TelephonyManager.CALL_STATE_RINGING && activity.waitingForCall) {
			activity.waitingForCall = false;
			activity.hideLoading();
			activity.stopCallStateListening();
		}
	}
}
