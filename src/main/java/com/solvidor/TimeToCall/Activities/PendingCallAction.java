package com.solvidor.TimeToCall.Activities;

/**
 * A hold change InCall asked the engine for and waits to hear back about.
 */
enum PendingCallAction {
	Hold,
	Resume
}
