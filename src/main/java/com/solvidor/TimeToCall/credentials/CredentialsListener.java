package com.solvidor.TimeToCall.credentials;

/** Told by CredentialsManager when a credentials request finishes. */
public interface CredentialsListener {
	void onCredentialsResult(CredentialsEventType eventType, CredentialsResult result);
}
