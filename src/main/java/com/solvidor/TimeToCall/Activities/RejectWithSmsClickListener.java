/*
 * Builds a new dialog helper for the active call, then removes and shows dialog 0 again so the
 * dialog is built anew from that helper rather than reused.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.calls.AppTracker;

/**
 * Offers the quick replies to reject the call with.
 */
class RejectWithSmsClickListener implements View.OnClickListener {
	private final IncomingCall activity;

	RejectWithSmsClickListener(IncomingCall activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialogHelper = new IncomingCallDialogHelper(activity, AppTracker.getInstance().activeCall);
		activity.removeDialog(0);
		activity.showDialog(0);
	}
}
