package com.solvidor.TimeToCall.Activities;

import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.TimeToCall.VoXIP.CallStatus;
import com.solvidor.infrastructure.util.NetworkState;

/**
 * Places the call CallingIntermediate held back for a mobile network call.
 */
class HandlerRunnable implements Runnable {
	private final CallingIntermediate activity;

	HandlerRunnable(CallingIntermediate activity) {
		this.activity = activity;
	}

	/** The mobile network call ended: the waiting call is placed now. */
	@Override
	public void run() {
		if (!CallingIntermediate.isListeningForPhoneState(activity) || activity.isFinishing()) {
			return;
		}
		activity.stopListeningPhoneState();
		if (NetworkState.isConnected(activity)) {
			activity.callHandle = CallHandler.startCall(activity, CallingIntermediate.phoneNumber, CallingIntermediate.videoCall);
			CallStatus.setInProgress(false);
		} else {
			activity.finish();
		}
	}
}
