package com.solvidor.TimeToCall.Activities;

/**
 * After the "user not available" prompt, recording starts by itself.
 */
class UserNotAvailableTimeout implements Runnable {
	private final AudioRecorderActivity activity;

	UserNotAvailableTimeout(AudioRecorderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing() && activity.state == RecorderState.IdleNoData) {
			activity.startRecording(activity.getFilePath(), activity.getMaxDuration());
		}
	}
}
