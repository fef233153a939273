package com.solvidor.TimeToCall;

/**
 * Why a call is on hold.
 */
public enum HoldReason {
	/** Not known here, e.g. the remote side put the call on hold. */
	Unknown,
	/** The user put the call on hold. */
	User
}
