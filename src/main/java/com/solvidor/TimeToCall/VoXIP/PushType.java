package com.solvidor.TimeToCall.VoXIP;

/**
 * What a server push announces.
 */
public enum PushType {
	UnKnown,
	SMS,
	MissedCall,
	NewContact,
	/** On-net call. */
	Ocall,
	/** Video call. */
	Vcall,
	/** Roaming call. */
	Rcall,
	/** Call dialled through from a phone number. */
	Dcall,
	IncomingCall
}
