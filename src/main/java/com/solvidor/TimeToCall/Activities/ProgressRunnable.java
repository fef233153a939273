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
			AudioRecorderActivity.access$2900(activity, 0);
			activity.progressBar.postDelayed(this, 100);
		} else {
			AudioRecorderActivity.access$3000(activity, RecorderState.IdleWithData);
			AudioRecorderActivity.access$2900(activity, 0);
		}
	}
}
