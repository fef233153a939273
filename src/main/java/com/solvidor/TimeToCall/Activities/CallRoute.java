package com.solvidor.TimeToCall.Activities;

/**
 * Where the call CallingIntermediate places comes from.
 */
public enum CallRoute {
	/** A number typed on the keypad. */
	Dialer,
	/** A contact's app number. */
	OnNet,
	/** A contact's phone number. */
	OffNet
}
