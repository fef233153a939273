package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.File;

/**
 * Ends the recorder: a recording in progress is kept, and a recorded note becomes the result
 * ("file_path" and its length in ms as "audio_length"). The panel then slides out and the screen
 * closes. In player mode nothing is returned.
 */
class SendTask extends AsyncTask<Void, Void, Boolean> {
	private final AudioRecorderActivity activity;
	private int length;

	SendTask(AudioRecorderActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		if (activity.timeoutTask != null) {
			activity.handler.removeCallbacks(activity.timeoutTask);
		}
		boolean wasRecording = activity.state == RecorderState.Recording;
		activity.stopCurrentAction(true);
		activity.pauseIfPlaying();
		length = activity.player != null && activity.mediaPrepared ? activity.player.getDuration()
				: wasRecording ? (int) (SystemClock.elapsedRealtime() - activity.recordStartTime) : 0;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (activity.isPlayerMode) {
			return false;
		}
		File file = new File(activity.getFilePath());
		return file.exists() && file.length() > 0;
	}

	@Override
	protected void onPostExecute(Boolean recorded) {
		if (recorded) {
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("file_path", activity.getFilePath()).putExtra("audio_length", length));
		}
		activity.background.startAnimation(activity.slideOutAnimation);
	}
}
