/*
 * Lets the user scrub through a prepared note. Moving the bar by hand pauses playback, moves the
 * player to that position and updates the time shown.
 */
package com.solvidor.TimeToCall.Activities;

import android.widget.SeekBar;

/**
 * Dragging the bar pauses playback at the chosen point; play resumes from there.
 */
class SeekListener implements SeekBar.OnSeekBarChangeListener {
	private final AudioRecorderActivity activity;

	SeekListener(AudioRecorderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The fromUser check means that changes made by code, such as refreshProgress moving the
		// bar, are ignored. Without a prepared player there is nothing to seek in.
		if (fromUser && activity.player != null && activity.mediaPrepared) {
			activity.pauseIfPlaying();
			// A note that has not been started yet becomes PlayingPaused, so play resumes from the
			// point the user chose. Other states are left as they are.
			if (activity.state == RecorderState.IdleWithData) {
				AudioRecorderActivity.setState(activity, RecorderState.PlayingPaused);
			}
			activity.player.seekTo(progress);
			AudioRecorderActivity.updateTimeDisplay(activity, progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
