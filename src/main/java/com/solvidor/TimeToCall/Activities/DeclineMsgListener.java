/*
 * Replaces the second-call dialog with the incoming-call dialog, rebuilt around the waiting call,
 * so a decline message can be picked.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.calls.AppTracker;

/**
 * Declines the second call with a message, chosen in the next dialog.
 */
class DeclineMsgListener implements View.OnClickListener {
	private final InCall activity;

	DeclineMsgListener(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.removeDialog(CallEventHandler.DIALOG_INCOMING_CALL_2);
		activity.incomingDialogHelper = new IncomingCallDialogHelper(activity, AppTracker.getInstance().waitingCall);
		// Removing before showing makes the dialog be created afresh with the new helper instead
		// of reused.
		activity.removeDialog(CallEventHandler.DIALOG_INCOMING_CALL);
		activity.showDialog(CallEventHandler.DIALOG_INCOMING_CALL);
	}
}
