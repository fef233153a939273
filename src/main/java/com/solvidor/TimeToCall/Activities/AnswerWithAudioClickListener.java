/*
 * Passes false to CallController.answer, where AnswerClickListener passes true to answer with
 * video, then closes the incoming call screen.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.VoXIP.CallController;

/**
 * Answers an incoming video call with audio only.
 */
class AnswerWithAudioClickListener implements View.OnClickListener {
	private final IncomingCall activity;

	AnswerWithAudioClickListener(IncomingCall activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		CallController.answer(activity, false);
		activity.finish();
	}
}
