/*
 * Forwards each received broadcast to the static ResetPasswordActivity.onResetPasswordResponse
 * together with the held activity; the extra payload is ignored.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import com.solvidor.account.response.SignInResponse;
import com.solvidor.infrastructure.broadcast.BroadcastHelper;

import java.io.Serializable;

/** Hands ResetPasswordActivity the reset password result. */
class ResetPasswordResultHandler implements BroadcastHelper.Listener {

	private final ResetPasswordActivity activity;

	ResetPasswordResultHandler(ResetPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(SignInResponse response, Serializable extra) {
		ResetPasswordActivity.onResetPasswordResponse(activity, response);
	}
}
