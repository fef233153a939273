package com.solvidor.TimeToCall.validation;

/** A PIN is the six digits the server sends. */
public class PinCodeValidator {

	public boolean isValid(String pin) {
		return pin != null && pin.matches("[0-9]{6}");
	}
}
