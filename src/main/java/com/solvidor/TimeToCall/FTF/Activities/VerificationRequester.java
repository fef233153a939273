/*
 * Static pass-throughs that forward PIN requests, typed PINs and sign-ups to the
 * VerificationManager singleton, so the verification screens reach it through one place.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import com.solvidor.TimeToCall.credentials.Credentials;
import com.solvidor.TimeToCall.credentials.PhoneNumber;
import com.solvidor.TimeToCall.verification.VerificationManager;

/** The verification screens' requests; VerificationManager sends them. */
final class VerificationRequester {

	/**
	 * The private constructor keeps this holder of static methods from being instantiated.
	 */
	private VerificationRequester() {
	}

	/**
	 * VerificationCallClickListener passes byCall as true. It passes forAccount as true unless the
	 * screen's request code is 1.
	 */
	static void requestPin(PhoneNumber phoneNumber, boolean byCall, boolean forAccount) {
		VerificationManager.getInstance().requestPin(phoneNumber, byCall, forAccount);
	}

	static void putPin(PhoneNumber phoneNumber, String pin) {
		VerificationManager.getInstance().putPin(phoneNumber, pin);
	}

	static void signUp(Credentials credentials) {
		VerificationManager.getInstance().signUp(credentials);
	}
}
