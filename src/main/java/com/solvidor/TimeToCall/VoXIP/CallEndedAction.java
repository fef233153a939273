package com.solvidor.TimeToCall.VoXIP;

/**
 * What the call screen does after a call ended, sent as the "param" extra of a
 * "VoXIP_Call_Ended" broadcast.
 */
public enum CallEndedAction {
	/** Close the call screen. */
	EndCallUI,
	/** The held call became the active call. */
	SwitchCall,
	/** The second call ended; the active call goes on. */
	WaitingCallEnded,
	/** The callee was busy or did not answer: offer a video message. */
	VideoMessage,
	DestinationNotAvailable,
	StartSurvey,
	/** Offer to invite the off-net callee. */
	CheckInvite,
	/** An off-net call dropped soon with poor quality: offer the mobile network. */
	OffnetPoorCoverageWithResult,
	OffnetPoorCoverage,
	/** Offer to place the call again. */
	RetryOnNetCall,
	NoBalance
}
