/*
 * On each sign in broadcast, hides the loading screen and then passes the response to the static
 * onSignInResponse; the extra is ignored.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import com.solvidor.account.response.SignInResponse;
import com.solvidor.infrastructure.broadcast.BroadcastHelper;

import java.io.Serializable;

/** Ends SignInActivity's loading screen and hands it the sign in result. */
class SignInReceiverListener implements BroadcastHelper.Listener {

	private final SignInActivity activity;

	SignInReceiverListener(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(SignInResponse response, Serializable extra) {
		// Hidden first, so loading ends before the response is handled.
		activity.hideLoading();
		SignInActivity.onSignInResponse(activity, response);
	}
}
