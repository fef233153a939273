package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * "Use" sends the note, as back does.
 */
class SendClickListener implements View.OnClickListener {
	private final AudioRecorderActivity activity;

	SendClickListener(AudioRecorderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
