/*
 * Counts owners in a set and keeps the wake lock held while the set is non-empty; reset drops
 * every owner at once.
 */
package com.solvidor.VOIPManagerAndroid;

import android.os.PowerManager;

import java.util.HashSet;
import java.util.Set;

/**
 * One partial wake lock, held while at least one owner (a timer job) holds it.
 */
class SipWakeLock {
	private final PowerManager.WakeLock wakeLock;
	private final Set<Object> holders = new HashSet<Object>();

	SipWakeLock(PowerManager powerManager) {
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VoXIP:SipWakeLock");
		// Not reference counted, so one release frees it; the holders set does the counting
		// instead.
		wakeLock.setReferenceCounted(false);
	}

	synchronized void acquire(Object holder) {
		// A set, so an owner that acquires twice needs only one release.
		holders.add(holder);
		wakeLock.acquire();
	}

	synchronized void release(Object holder) {
		holders.remove(holder);
		if (holders.isEmpty() && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	synchronized void reset() {
		holders.clear();
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
