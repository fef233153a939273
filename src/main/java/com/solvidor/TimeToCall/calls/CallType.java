package com.solvidor.TimeToCall.calls;

/**
 * The action a contact screen asks for on one of the contact's numbers.
 */
public enum CallType {
	OnNetCall,
	Video,
	OnNetMessage
}
