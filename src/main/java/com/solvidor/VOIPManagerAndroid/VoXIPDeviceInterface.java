package com.solvidor.VOIPManagerAndroid;

/**
 * Hardware Device Interface for internal use only.
 */
public interface  VoXIPDeviceInterface {

	/**
	 * Releases the screen wake locks that are held.
	 * 
	 * @return true if any wake lock was held
	 */
	public Boolean releaseLock();

	/**
	 * Re-acquires the screen wake lock if one is currently held.
	 * 
	 * @param isBright Should use the SCREEN_BRIGHT_WAKE_LOCK level.
	 */
	public void acquireScreenWakeLockIfLocked(boolean isBright);

	/**
	 * Starts the device proximity sensor.
	 */
	public void StartProximitySensor();

	/**
	 * Stops the device proximity sensor and resets the isScreenLock flag to false.
	 */
	public void StopProximitySensor();
}
