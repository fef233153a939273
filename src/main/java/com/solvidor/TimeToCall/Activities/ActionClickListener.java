package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.SoundPlayer;

/**
 * The one action button: record, stop, play or pause, by state. Recording by hand cancels the
 * automatic start after the "user not available" prompt.
 */
class ActionClickListener implements View.OnClickListener {
	private final AudioRecorderActivity activity;

	ActionClickListener(AudioRecorderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (activity.state) {
		case IdleNoData:
			if (activity.timeoutTask != null) {
				activity.handler.removeCallbacks(activity.timeoutTask);
				SoundPlayer.getInstance().stop(activity.userNotAvailablePromptId);
			}
			activity.startRecording(activity.getFilePath(), activity.getMaxDuration());
			break;
		case Recording:
			activity.stopCurrentAction(true);
			break;
		case IdleWithData:
		case PlayingPaused:
			activity.startPlayback();
			break;
		case Playing:
			activity.pauseIfPlaying();
			break;
		}
	}
}
