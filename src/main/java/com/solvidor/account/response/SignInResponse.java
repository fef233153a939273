package com.solvidor.account.response;

/**
 * Result of an account request (sign in, sign out, reset password, user info), carried by the
 * AccountManager broadcasts. A server error code is its constant name.
 */
public enum SignInResponse {
	NoError,
	NetworkError,
	GeneralError,
	InvalidLoginCredential,
	InvalidEmailAddress,
	MaximumAllowedDeviceLoginReached,
	AccountLocked,
	AccountCancelled,
	PinValiadtionNeeded,
	FraudAccount,
	InvalidOpOnRoaming,
	N11State;

	/** The constant named by a server error code; GeneralError for an unknown or missing one. */
	public static SignInResponse fromCode(String code) {
		for (SignInResponse r : values()) {
			if (r.name().equals(code)) {
				return r;
			}
		}
		return GeneralError;
	}
}
