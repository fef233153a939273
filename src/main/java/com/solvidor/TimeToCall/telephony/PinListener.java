package com.solvidor.TimeToCall.telephony;

/** Receives the PIN that SMS_PIN_Receiver finds in an SMS. */
public interface PinListener {
	void onPinReceived(String pin);
}
