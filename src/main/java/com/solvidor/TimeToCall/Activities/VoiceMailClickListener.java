package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * The video message button of an unanswered call.
 */
class VoiceMailClickListener implements View.OnClickListener {
	private final InCall activity;

	VoiceMailClickListener(InCall activity) {
		this.activity = activity;
	}

	/**
	 * The unanswered call is ended and a video message to the callee starts once its details
	 * are known (VideoMailInfoTask).
	 */
	@Override
	public void onClick(View v) {
		activity.voicemailPressed = true;
		activity.hangupCall();
		if (activity.videoMailReady) {
			activity.startVideoMail(false);
		} else {
			activity.progressBar.setVisibility(View.VISIBLE);
		}
	}
}
