package com.solvidor.infrastructure.util;

import android.os.SystemClock;

import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;

/**
 * Logs the time a piece of work takes, from construction to end().
 */
public class MethodTrace {
	private final String name;
	private final long start;

	/** owner is the object doing the work, or its class. */
	public MethodTrace(Object owner, String method) {
		Class<?> ownerClass = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		name = ownerClass.getSimpleName() + "." + method;
		start = SystemClock.elapsedRealtime();
		Logger.getInstance().verbose(LogCategory.GENERAL, "%s begin", name);
	}

	public void end() {
		Logger.getInstance().verbose(LogCategory.GENERAL, "%s end after %d ms", name, SystemClock.elapsedRealtime() - start);
	}
}
