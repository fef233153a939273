package com.solvidor.TimeToCall.VoXIP;

/**
 * The engine's background registration: suppressed means its status reports ask the account
 * server nothing.
 */
public class BackgroundRegStatus {
	public final boolean suppressed;

	public BackgroundRegStatus(boolean suppressed) {
		this.suppressed = suppressed;
	}
}
