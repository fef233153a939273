package com.solvidor.TimeToCall.Activities;

/**
 * States of the audio note recorder. Saved by ordinal in the instance state, so keep this order.
 */
enum RecorderState {
	IdleNoData,
	IdleWithData,
	Recording,
	Playing,
	PlayingPaused
}
