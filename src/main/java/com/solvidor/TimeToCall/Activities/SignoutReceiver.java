/*
 * This listener is registered with BroadcastHelper. It forwards each sign-out response to
 * AboutActivity.onSignoutResponse along with the activity.
 */
package com.solvidor.TimeToCall.Activities;

import com.solvidor.account.response.SignInResponse;
import com.solvidor.infrastructure.broadcast.BroadcastHelper;

import java.io.Serializable;

/**
 * Hands the sign-out result to the about screen.
 */
class SignoutReceiver implements BroadcastHelper.Listener {
	private final AboutActivity activity;

	SignoutReceiver(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(SignInResponse response, Serializable extra) {
		// Only the response is passed on, and extra is not forwarded.
		AboutActivity.onSignoutResponse(activity, response);
	}
}
