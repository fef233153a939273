package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.VOIPManagerAndroid.VoXIPService;

/**
 * Holds the active call and answers the second one.
 */
class AnswerHoldListener implements View.OnClickListener {
	private final InCall activity;

	AnswerHoldListener(InCall activity) {
		this.activity = activity;
	}

	/**
	 * The answered call becomes the active call; it records that the other call was held, so
	 * that call is resumed when this one ends.
	 */
	@Override
	public void onClick(View v) {
		AppTracker tracker = AppTracker.getInstance();
		activity.removeDialog(CallEventHandler.DIALOG_INCOMING_CALL_2);
		CallInfo active = tracker.activeCall;
		CallInfo waiting = tracker.waitingCall;
		if (active == null || waiting == null) {
			return;
		}
		CallHandler.setLocalHold(activity, active.id, true);
		waiting.answered = true;
		waiting.wasOnHold = true;
		VoXIPService.Answer(activity, waiting.id);
		tracker.activeCall = waiting;
		tracker.waitingCall = active;
		activity.refreshDialpadButtons(false);
		InCall.refreshRemoteHeaders(activity, "answerHold");
	}
}
