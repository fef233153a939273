/*
 * Ignores every recorder info code except maximum duration reached, which posts
 * stopCurrentAction(true) to the activity's handler.
 */
package com.solvidor.TimeToCall.Activities;

import android.media.MediaRecorder;

/**
 * Reaching the length limit ends the recording and keeps it.
 */
class RecordInfoListener implements MediaRecorder.OnInfoListener {
	private final AudioRecorderActivity activity;

	RecordInfoListener(AudioRecorderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					// True keeps the recording; the error listener passes false instead.
					activity.stopCurrentAction(true);
				}
			});
		}
	}
}
