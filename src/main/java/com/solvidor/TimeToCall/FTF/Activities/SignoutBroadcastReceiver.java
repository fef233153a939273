/*
 * Passes each received response, without its extra, to the static
 * UpgradeOverviewActivity.onSignoutResult together with the held activity.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import com.solvidor.account.response.SignInResponse;
import com.solvidor.infrastructure.broadcast.BroadcastHelper;

import java.io.Serializable;

/** Hands UpgradeOverviewActivity the sign out result. */
class SignoutBroadcastReceiver implements BroadcastHelper.Listener {

	private final UpgradeOverviewActivity activity;

	SignoutBroadcastReceiver(UpgradeOverviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(SignInResponse response, Serializable extra) {
		// The activity goes in as an argument because the handler it calls is static.
		UpgradeOverviewActivity.onSignoutResult(activity, response);
	}
}
