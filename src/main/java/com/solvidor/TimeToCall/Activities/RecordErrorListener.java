/*
 * Logs the recorder's two error codes, then stops the current action on the activity's handler
 * without keeping the recording.
 */
package com.solvidor.TimeToCall.Activities;

import android.media.MediaRecorder;

import com.solvidor.infrastructure.logging.Logger;

/**
 * A recorder error drops the recording.
 */
class RecordErrorListener implements MediaRecorder.OnErrorListener {
	private final AudioRecorderActivity activity;

	RecordErrorListener(AudioRecorderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		Logger.getInstance().error("AudioRecorderActivity recorder error " + what + "/" + extra);
		// Posting to the handler runs the stop on that handler's thread rather than inside the
		// recorder's callback.
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.stopCurrentAction(false);
			}
		});
	}
}
