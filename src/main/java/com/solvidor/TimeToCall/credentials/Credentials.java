package com.solvidor.TimeToCall.credentials;

import java.io.Serializable;

/** What a new user signs up with: email, password, phone number and, once received, the PIN. */
public class Credentials implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String email;
	private final String password;
	private final PhoneNumber phoneNumber;
	private String pin;

	public Credentials(String email, String password, PhoneNumber phoneNumber) {
		this.email = email;
		this.password = password;
		this.phoneNumber = phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public PhoneNumber getPhoneNumber() {
		return phoneNumber;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}
}
