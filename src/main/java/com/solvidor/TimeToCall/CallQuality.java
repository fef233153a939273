package com.solvidor.TimeToCall;

/**
 * Voice quality of a call as shown to the user.
 */
public enum CallQuality {
	Good,
	Average,
	Poor
}
