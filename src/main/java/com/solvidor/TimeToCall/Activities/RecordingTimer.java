package com.solvidor.TimeToCall.Activities;

import android.os.SystemClock;

import com.solvidor.infrastructure.logging.Logger;

/**
 * Starts the configured recorder off the main thread, then refreshes the elapsed time every 100
 * ms until the recorder is gone. A recorder that cannot start drops the recording.
 */
class RecordingTimer extends Thread {
	private final AudioRecorderActivity activity;

	RecordingTimer(AudioRecorderActivity activity) {
		super("RecordingTimer");
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.recorder.prepare();
			activity.recorder.start();
			activity.recordStartTime = SystemClock.elapsedRealtime();
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					activity.setBusy(false);
				}
			});
			while (activity.recorder != null) {
				activity.handler.post(new Runnable() {
					@Override
					public void run() {
						if (activity.state == RecorderState.Recording) {
							AudioRecorderActivity.updateTimeDisplay(activity, 0);
						}
					}
				});
				Thread.sleep(100);
			}
		} catch (Exception e) {
			Logger.getInstance().error("RecordingTimer: " + e);
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					activity.stopCurrentAction(false);
				}
			});
		} finally {
			activity.recordingThread = null;
		}
	}
}
