package com.solvidor.TimeToCall.metrics.quality;

import com.solvidor.TimeToCall.CallQuality;

/**
 * Rates a voice call from its network statistics with a simplified E-model (ITU-T G.107): the
 * transmission rating R falls with delay, jitter, packet loss and the codec's own impairment.
 */
public class QualityEvaluator {
	/** R at or above this is Good (about MOS 4). */
	private static final double GOOD_R = 80;
	/** R at or above this is Average (about MOS 3.1). */
	private static final double AVERAGE_R = 60;
	/** Below this bandwidth (kbit/s) voice cannot be carried well whatever R says. */
	private static final int MIN_BANDWIDTH = 16;

	/**
	 * latency is the round trip in ms, bandwidth in kbit/s (0 when unknown), packetLoss in
	 * percent and jitter in ms.
	 */
	public CallQuality evaluate(String codec, int latency, int bandwidth, int packetLoss, int jitter) {
		double effectiveLatency = latency / 2.0 + jitter * 2.0 + 10;
		double r = 93.2 - codecImpairment(codec);
		r -= effectiveLatency < 160 ? effectiveLatency / 40 : (effectiveLatency - 120) / 10;
		r -= packetLoss * 2.5;
		CallQuality quality = r >= GOOD_R ? CallQuality.Good : r >= AVERAGE_R ? CallQuality.Average : CallQuality.Poor;
		if (bandwidth > 0 && bandwidth < MIN_BANDWIDTH && quality != CallQuality.Poor) {
			quality = quality == CallQuality.Good ? CallQuality.Average : CallQuality.Poor;
		}
		return quality;
	}

	private static double codecImpairment(String codec) {
		if (codec == null) {
			return 0;
		}
		String name = codec.toUpperCase();
		if (name.contains("ILBC")) {
			return 10;
		}
		if (name.contains("AMR") || name.contains("ISAC")) {
			return 5;
		}
		if (name.contains("729")) {
			return 11;
		}
		// PCMU/PCMA and OPUS
		return 0;
	}
}
