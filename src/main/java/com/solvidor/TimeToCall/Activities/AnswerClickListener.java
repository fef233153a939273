package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.VoXIP.CallController;

/**
 * Answers the incoming call.
 */
class AnswerClickListener implements View.OnClickListener {
	private final IncomingCall activity;

	AnswerClickListener(IncomingCall activity) {
		this.activity = activity;
	}

	/** A video call is answered with video. */
	@Override
	public void onClick(View v) {
		CallController.answer(activity, true);
		activity.finish();
	}
}
