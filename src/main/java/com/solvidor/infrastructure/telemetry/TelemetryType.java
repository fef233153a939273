package com.solvidor.infrastructure.telemetry;

/**
 * Kinds of telemetry the app reports.
 */
public enum TelemetryType {
	/** A report the VoXIP engine asks to be sent (its MessageState_SendArsMessage event). */
	VoxipTelemetry
}
