package com.solvidor.TimeToCall.ARS.model;

import org.json.JSONObject;

/**
 * Roaming status of the account as the server returns it. registrationStatus is null when the
 * answer carries no registration details; the inherited fields are then left at their defaults.
 */
public class RoamingRegistrationResult extends RegistrationData
{
	public PendingState requestStatus;
	public Boolean registrationStatus;
	public PendingState activationProcessStatus;
	public CallFwdState serviceStatus;
	public RoamingEnrollmentStatus enrollmentStatus;
	public boolean isRoaming;
	/** Minutes the balance buys at the roaming rate, or -1 when the server does not say. */
	public int availableMinutes;

	public RoamingRegistrationResult(JSONObject json)
	{
		super(json);
		requestStatus = PendingState.fromString(json.optString("requestStatus", PendingState.SUCCESS.name()));
		registrationStatus = json.has("registrationStatus") ? Boolean.valueOf(json.optBoolean("registrationStatus")) : null;
		activationProcessStatus = PendingState.fromString(json.optString("activationProcessStatus", PendingState.SUCCESS.name()));
		serviceStatus = CallFwdState.fromString(json.optString("serviceStatus", CallFwdState.INACTIVE.name()));
		enrollmentStatus = RoamingEnrollmentStatus.fromString(json.optString("enrollmentStatus"));
		isRoaming = json.optBoolean("isRoaming", false);
		availableMinutes = json.optInt("availableMinutes", -1);
	}
}
