package com.solvidor.TimeToCall.credentials;

/** Outcome of a credentials request. A server error code is its constant name. */
public enum CredentialsResult {
	NoError,
	NetworkError,
	GeneralError,
	InvalidEmailAddress,
	InvalidPassword,
	InvalidEmailAndPassword,
	EmailInUse,
	PhoneNumberInUse,
	EmailAndPhoneInUse,
	E164ConversionFailed,
	InvalidPin,
	DeviceLocked,
	DeviceAlreadySignedUp,
	MaxUnvalidatedDeviceExceeded,
	InvalidHashedEndPointID,
	ClientNotSupported,
	alreadyVMUser,
	InvalidUser,
	AccountAlreadyUpdated,
	AccountLocked,
	FraudAccount;

	/** The constant named by code; GeneralError for an unknown or missing one. */
	public static CredentialsResult fromCode(String code) {
		for (CredentialsResult r : values()) {
			if (r.name().equals(code)) {
				return r;
			}
		}
		return GeneralError;
	}
}
