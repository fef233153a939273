package com.solvidor.TimeToCall.ARS.model;

/**
 * State of the call forwarding that the roaming service sets on the carrier.
 */
public enum CallFwdState
{
	ACTIVE,
	INACTIVE;

	/**
	 * Returns null for a null, empty or unknown name.
	 */
	public static CallFwdState fromString(String name)
	{
		for (CallFwdState state : values())
		{
			if (state.name().equals(name))
			{
				return state;
			}
		}
		return null;
	}
}
