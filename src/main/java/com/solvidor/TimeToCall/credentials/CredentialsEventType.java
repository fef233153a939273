/*
 * Names which credentials request finished, passed with its result to listeners.
 */
package com.solvidor.TimeToCall.credentials;

/** Which credentials request finished. */
public enum CredentialsEventType {
	VerifyCredentialsFinished,
	GetPinFinished,
	PutPinFinished,
	SignupFinished,
	UserUpgradeFinish
}
