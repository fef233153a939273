package com.solvidor.TimeToCall.ARS.model;

/**
 * Enrollment actions sent to the roaming server.
 */
public enum RoamingAction
{
	Activate,
	Renew,
	Deactivate
}
