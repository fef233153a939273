package com.solvidor.TimeToCall.calls;

/**
 * Which way video flows in a video call.
 */
public enum VideoMode {
	unknown,
	/** Video is sent and received. */
	both,
	/** Only the local camera is sent. */
	sending,
	/** Only the remote video is shown; the local camera is off. */
	receiving
}
