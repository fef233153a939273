package com.solvidor.TimeToCall.VoXIP;

/**
 * Whether the engine is registered, and whether an outbound call is being set up.
 */
public final class CallStatus {
	private static boolean inProgress = false;
	private static boolean registered = false;

	private CallStatus() {
	}

	public static synchronized void setInProgress(boolean value) {
		inProgress = value;
	}

	static synchronized void setRegistered(boolean value) {
		registered = value;
	}

	public static synchronized boolean isRegistered() {
		return registered;
	}

	static synchronized void reset() {
		inProgress = false;
		registered = false;
	}
}
