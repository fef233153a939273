package com.solvidor.TimeToCall.Activities;

import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.solvidor.infrastructure.logging.Logger;

/**
 * Prepares a player for the recorded (or given) file, so the note can be played and its length
 * shown. A file that cannot be played leaves the recorder empty, and closes a player.
 */
class SaveTask extends AsyncTask<Void, Void, MediaPlayer> {
	private final AudioRecorderActivity activity;

	SaveTask(AudioRecorderActivity activity) {
		this.activity = activity;
	}

	@Override
	protected MediaPlayer doInBackground(Void... params) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(activity.getFilePath());
			player.prepare();
			return player;
		} catch (Exception e) {
			Logger.getInstance().error("SaveTask: cannot play " + activity.getFilePath() + ": " + e);
			player.release();
			return null;
		}
	}

	@Override
	protected void onPostExecute(MediaPlayer player) {
		if (activity.isFinishing()) {
			if (player != null) {
				player.release();
			}
			return;
		}
		if (player == null) {
			AudioRecorderActivity.setState(activity, RecorderState.IdleNoData);
			if (activity.isPlayerMode) {
				activity.finish();
			}
			return;
		}
		if (activity.player != null) {
			activity.player.release();
		}
		activity.player = player;
		activity.mediaPrepared = true;
		AudioRecorderActivity.setState(activity, RecorderState.IdleWithData);
		activity.progressBar.setMax(player.getDuration());
		activity.refreshProgress();
	}
}
