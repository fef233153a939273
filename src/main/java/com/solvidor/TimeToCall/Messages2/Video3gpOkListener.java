package com.solvidor.TimeToCall.Messages2;

import android.view.View;

/**
 * Sends the video the notice was shown for.
 */
class Video3gpOkListener implements View.OnClickListener {
	private final Messages2ThreadActivity activity;

	Video3gpOkListener(Messages2ThreadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.threadFragment.sendPendingVideo();
	}
}
