package com.solvidor.TimeToCall.ARS.model;

/**
 * Outcome of a roaming request or of the activation process on the server.
 */
public enum PendingState
{
	SUCCESS,
	PENDING,
	FAILURE;

	/**
	 * Returns null for a null, empty or unknown name.
	 */
	public static PendingState fromString(String name)
	{
		for (PendingState state : values())
		{
			if (state.name().equals(name))
			{
				return state;
			}
		}
		return null;
	}
}
