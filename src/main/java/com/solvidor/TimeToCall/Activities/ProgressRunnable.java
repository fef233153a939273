package com.solvidor.TimeToCall.Activities;

/**
 * Moves the playback progress every 100 ms while playing; at the end of the note it returns to
 * IdleWithData at 0.
 */
class ProgressRunnable implements Runnable {
	private final AudioRecorderActivity activity;

	ProgressRunnable(AudioRecorderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.state != RecorderState.Playing || activity.player == null) {
			return;
		}
		if (activity.player.isPlaying()) {
			AudioRecorderActivity.updateTimeDisplay(activity, 0);
			activity.progressBar.postDelayed(this, 100);
		} else {
			AudioRecorderActivity.setState(activity, RecorderState.IdleWithData);
			AudioRecorderActivity.updateTimeDisplay(activity, 0);
		}
	}
}
