package com.solvidor.TimeToCall.Activities;

import android.widget.Toast;

import com.solvidor.TimeToCall.R;
import com.solvidor.infrastructure.util.NetworkState;

/**
 * Checks the network a second into the call screen; from then on a hangup goes out at once.
 */
class NetworkStateRunnable implements Runnable {
	private final InCall activity;

	NetworkStateRunnable(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.syncPending = true;
		if (!NetworkState.isConnected(activity)) {
			Toast.makeText(activity, R.string.incall_no_network, Toast.LENGTH_LONG).show();
		}
	}
}
