package com.solvidor.TimeToCall.Activities;

/**
 * How CallInitActivity offers a mobile network call. Passed by ordinal: keep the order.
 */
public enum CallMode {
	/** Place the call at once. */
	Auto,
	/** Suggest the mobile network and wait for the user. */
	Suggest,
	/** Tell of poor Internet coverage and wait for the user. */
	PoorCoverage
}
