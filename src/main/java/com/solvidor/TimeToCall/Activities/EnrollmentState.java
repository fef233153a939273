package com.solvidor.TimeToCall.Activities;

/**
 * Whether the device can enroll in roaming now.
 */
public enum EnrollmentState
{
	Enable,
	NoSim,
	AirplaneNoWifi
}
