/*
 * Click handler for the second incoming call dialog's end-and-answer choice. It hangs up the
 * current call and answers the waiting one, and takes both from the AppTracker singleton.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.VOIPManagerAndroid.VoXIPService;

/**
 * Ends the active call and answers the second one.
 */
class EndCallListener implements View.OnClickListener {
	private final InCall activity;

	EndCallListener(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppTracker tracker = AppTracker.getInstance();
		// The dialog is removed first, so it also goes away when there is no pair of calls to
		// swap.
		activity.removeDialog(CallEventHandler.DIALOG_INCOMING_CALL_2);
		if (tracker.activeCall == null || tracker.waitingCall == null) {
			return;
		}
		CallHandler.hangup(activity, tracker.activeCall.id);
		tracker.waitingCall.answered = true;
		VoXIPService.Answer(activity, tracker.waitingCall.id);
	}
}
