package com.solvidor.infrastructure.locale;

/**
 * What a dialled number is, as far as placing the call goes.
 */
public enum NumberClass {
	/** An ordinary number. */
	Regular,
	/** An emergency service number. */
	Emergency,
	/** A carrier service code or short number that only the mobile network can reach. */
	dialThru
}
