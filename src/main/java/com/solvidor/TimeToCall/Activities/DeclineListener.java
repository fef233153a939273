/*
 * Rejects AppTracker's waiting call through CallHandler on click; the second-call dialog is
 * removed first, so it closes even when no waiting call exists.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;

/**
 * Declines the second call.
 */
class DeclineListener implements View.OnClickListener {
	private final InCall activity;

	DeclineListener(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		CallInfo waiting = AppTracker.getInstance().waitingCall;
		activity.removeDialog(CallEventHandler.DIALOG_INCOMING_CALL_2);
		if (waiting != null) {
			CallHandler.rejectCall(activity, waiting.id);
		}
	}
}
