package com.solvidor.TimeToCall;

import android.media.MediaPlayer;

import com.solvidor.infrastructure.logging.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays short raw sound resources, one player per sound, released when the sound ends.
 */
public class SoundPlayer {
	private static final SoundPlayer instance = new SoundPlayer();
	private final Map<Integer, MediaPlayer> players = new HashMap<Integer, MediaPlayer>();
	private int nextId = 1;

	public static SoundPlayer getInstance() {
		return instance;
	}

	/**
	 * Starts the raw resource and returns an id for stop(), or 0 when it cannot be played.
	 */
	public synchronized int play(int rawResId) {
		MediaPlayer player = MediaPlayer.create(SolvidorMobile.getInstance(), rawResId);
		if (player == null) {
			Logger.getInstance().warn("SoundPlayer.play: cannot play resource %d", rawResId);
			return 0;
		}
		final int id = nextId++;
		players.put(id, player);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop(id);
			}
		});
		player.start();
		return id;
	}

	public synchronized void stop(int id) {
		MediaPlayer player = players.remove(id);
		if (player != null) {
			player.release();
		}
	}
}
