package com.solvidor.VOIPManagerAndroid;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

/**
 * Tells whether the platform's own echo canceler and noise suppressor are there to be used.
 */
public class VoXIPNativeAudioProcessingManager {
	public static boolean shouldUseAcousticEchoCanceler() {
		return AcousticEchoCanceler.isAvailable();
	}

	public static boolean shouldUseNoiseSuppression() {
		return NoiseSuppressor.isAvailable();
	}
}
