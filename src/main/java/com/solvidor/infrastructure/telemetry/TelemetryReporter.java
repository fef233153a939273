package com.solvidor.infrastructure.telemetry;

import com.solvidor.TimeToCall.Analytics;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;

/**
 * Sends telemetry reports as analytics events (category "Telemetry", action the type, label
 * the report).
 */
public class TelemetryReporter {
	private static final TelemetryReporter instance = new TelemetryReporter();

	public static TelemetryReporter getInstance() {
		return instance;
	}

	public void report(TelemetryType type, String data) {
		Logger.getInstance().debug(LogCategory.VoXIP, "TelemetryReporter: %s", type);
		Analytics.getInstance().trackEvent("Telemetry", type.name(), data, 0);
	}
}
