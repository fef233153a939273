package com.solvidor.TimeToCall.Messages2;

import android.view.View;

/**
 * Sends the video the notice was shown for.
 */
class VideoHdOkListener implements View.OnClickListener {
	private final Messages2ThreadActivity activity;

	VideoHdOkListener(Messages2ThreadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.threadFragment.sendPendingVideo();
	}
}
