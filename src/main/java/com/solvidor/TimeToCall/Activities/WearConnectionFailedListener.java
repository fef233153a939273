package com.solvidor.TimeToCall.Activities;

import com.solvidor.infrastructure.logging.Logger;

/**
 * A failed watch connection is only logged: the call goes on without the watch.
 */
class WearConnectionFailedListener implements com.google.android.gms.common.api.k.OnConnectionFailedListener {
	private final IncomingCall activity;

	WearConnectionFailedListener(IncomingCall activity) {
		this.activity = activity;
	}

	@Override
	public void onConnectionFailed(int errorCode) {
		Logger.getInstance().info("IncomingCall: no watch connection, error " + errorCode);
	}
}
