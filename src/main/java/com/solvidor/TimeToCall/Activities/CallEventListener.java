package com.solvidor.TimeToCall.Activities;

import com.solvidor.TimeToCall.VoXIP.CallEndedAction;

/**
 * What the call screen is told about its calls (see CallNotifier and VoXIPReceiverService).
 */
interface CallEventListener {
	/** The active call is being set up; ringing once the remote side rings. */
	void onProgress(boolean ringing, String param);

	void onConnected(boolean hasWaiting);

	/** The remote side confirmed the call: DTMF can be sent. */
	void onConfirmed();

	/** A call was put on hold, by this side or (remote) the other. */
	void onHold(boolean remote);

	void onIdle(boolean endedByRemote, boolean isActive, boolean hasWaiting);

	void onAudioChanged(boolean speaker);

	void onBalanceAlert();

	/** What to do after a call ended; callId is the ended call's, when given. */
	void onCallEndedUI(CallEndedAction event, String callId);

	/** A second call alerts while this one is up. */
	void onWaitingCall();

	/** Any engine event (eVoipState code and data). */
	void onEngineEvent(int msg, String data);
}
