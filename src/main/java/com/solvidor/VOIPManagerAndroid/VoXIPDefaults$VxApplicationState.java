package com.solvidor.VOIPManagerAndroid;

/** Enum for Current Application State */
public enum VoXIPDefaults$VxApplicationState 
{
	/**
	 * The codes returned by value() follow declaration order, 0 to 3.
	 */
	VXAS_BACKGROUND(0), VXAS_FORGROUND(1), VXAS_ACTIVE(2), VXAS_RESIGNED_ACTIVE(3); 

	private int stateValue;

	VoXIPDefaults$VxApplicationState(int value)
	{
		this.stateValue = value;
	}

	public int value() {
		return this.stateValue;
	}
}
