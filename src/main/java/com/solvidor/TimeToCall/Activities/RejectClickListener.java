/*
 * Asks CallController to reject the ringing call for the IncomingCall screen, then finishes that
 * screen in the same click.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.VoXIP.CallController;

/**
 * Rejects the incoming call.
 */
class RejectClickListener implements View.OnClickListener {
	private final IncomingCall activity;

	RejectClickListener(IncomingCall activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		CallController.reject(activity);
		activity.finish();
	}
}
