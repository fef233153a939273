package com.solvidor.TimeToCall.ARS.model;

/**
 * Whether the account may enroll in the roaming service, as the server reports it.
 */
public enum RoamingEnrollmentStatus
{
	ROAMING_ENROLLMENT_NOT_ALLOWED,
	ROAMING_ENROLLMENT_NEED_TO_BE_REQUESTED,
	ROAMING_ENROLLMENT_REQUESTED,
	ROAMING_ENROLLMENT_ALLOWED,
	ROAMING_ENROLLMENT_ALLOWED_NO_BALANCE;

	/**
	 * A null, empty or unknown name reads as ROAMING_ENROLLMENT_NOT_ALLOWED.
	 */
	public static RoamingEnrollmentStatus fromString(String name)
	{
		for (RoamingEnrollmentStatus status : values())
		{
			if (status.name().equals(name))
			{
				return status;
			}
		}
		return ROAMING_ENROLLMENT_NOT_ALLOWED;
	}
}
