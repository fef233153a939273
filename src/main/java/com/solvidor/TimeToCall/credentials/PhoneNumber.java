package com.solvidor.TimeToCall.credentials;

import java.io.Serializable;

/** A phone number in E.164 form, e.g. "+15551234567". */
public class PhoneNumber implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String number;

	public PhoneNumber(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
