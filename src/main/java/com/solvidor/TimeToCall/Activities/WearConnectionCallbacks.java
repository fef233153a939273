package com.solvidor.TimeToCall.Activities;

import android.os.Bundle;

/**
 * The incoming call screen's connection to a watch.
 */
class WearConnectionCallbacks implements com.google.android.gms.common.api.k.ConnectionCallbacks {
	private final IncomingCall activity;

	WearConnectionCallbacks(IncomingCall activity) {
		this.activity = activity;
	}

	/** Once connected, a connected watch is told of the call. */
	@Override
	public void onConnected(Bundle connectionHint) {
		activity.sendMessageToAllNodes();
	}
}
