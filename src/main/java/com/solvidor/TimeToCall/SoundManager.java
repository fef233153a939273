package com.solvidor.TimeToCall;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.solvidor.infrastructure.logging.Logger;

/**
 * Loads the app's short sounds into a SoundPool at start, so they are decoded before first use.
 */
public final class SoundManager {

    private static SoundPool pool;

    private SoundManager() {
    }

    public static synchronized void init(Context context, int[] rawResIds) {
        if (pool == null) {
            pool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build()).build();
            for (int resId : rawResIds) {
                pool.load(context, resId, 1);
            }
            Logger.getInstance().debug("SoundManager:init %1$s sounds", rawResIds.length);
        }
    }
}
