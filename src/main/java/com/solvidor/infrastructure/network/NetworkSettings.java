/*
 * Holds the application Context and the NetworkParam values set at start. One shared instance
 * serves all callers, and set and get are synchronized so threads can write and read values
 * safely.
 */
package com.solvidor.infrastructure.network;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

/** Settings of the network layer, set by the application at start. */
public class NetworkSettings {

	private static final NetworkSettings instance = new NetworkSettings();

	private final Map<NetworkParam, String> values = new EnumMap<NetworkParam, String>(NetworkParam.class);
	private Context context;

	public static NetworkSettings getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Keeps the application Context, so a short-lived Context passed in is not held.
		this.context = context.getApplicationContext();
	}

	/**
	 * Null until init is called.
	 */
	public Context getContext() {
		return context;
	}

	public synchronized void set(NetworkParam param, String value) {
		values.put(param, value);
	}

	/** Null when not set. */
	public synchronized String get(NetworkParam param) {
		return values.get(param);
	}
}
