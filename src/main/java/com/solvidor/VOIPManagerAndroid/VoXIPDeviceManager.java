/*
 * Manages the proximity sensor and two screen wake locks, bright and dim, both created in the
 * constructor. acquireScreenWakeLock releases both before taking one, so at most one is held, and
 * acquireScreenWakeLockIfLocked and releaseLock work from that state. Once StartProximitySensor
 * registers this object, readings arrive through onSensorChanged. Each reading updates
 * VoXIPDefaultsInternal.isScreenLock and sends a Proximity_On or Proximity_Off code through
 * VoXIPService.jniVoXIPCallBack.
 */
package com.solvidor.VOIPManagerAndroid;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

/** Implementation class of {@link VoXIPDeviceInterface}. */
public class VoXIPDeviceManager implements SensorEventListener, VoXIPDeviceInterface
{
	private SensorManager sensorManager;
	private PowerManager powerManager;
	private WakeLock brightScreenWakeLock;
	private WakeLock dimScreenWakeLock;

	/** Starts the device proximity sensor. */
	@Override
	public void StartProximitySensor()
	{
		VoXIPLogger.LogDebug("called");

		// SENSOR_DELAY_UI sets the rate at which readings are delivered to onSensorChanged.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);
	}

	/** Stops the device proximity sensor and resets the isScreenLock flag to false. */
	@Override
	public void StopProximitySensor()
	{
		VoXIPLogger.LogDebug("called");

		// Sending Proximity_Off after unregistering makes the flag and the callback agree that the
		// screen is uncovered, even if the last reading was close.
		sensorManager.unregisterListener(this);
		VoXIPDefaultsInternal.isScreenLock = false;
		VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.Proximity_Off.getCode());
	}	

	public VoXIPDeviceManager(Context androidContext)
	{
		VoXIPLogger.LogScopeEnter();

		this.sensorManager = (SensorManager)androidContext.getSystemService(Context.SENSOR_SERVICE);
		this.powerManager = (PowerManager)androidContext.getSystemService(Context.POWER_SERVICE);
		// ON_AFTER_RELEASE keeps the screen on for a short time after the lock is released instead
		// of turning it off at once.
		this.brightScreenWakeLock = this.powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "powerManager_Tag");
		this.dimScreenWakeLock = this.powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "powerManager_Tag");

		VoXIPLogger.LogScopeExit();
	}

	public boolean isScreenOn()
	{
		// return true if the device screen is current turned on
		return powerManager.isScreenOn();
	}

	/**
	 * Unlike StopProximitySensor, this leaves isScreenLock as it is and sends no proximity
	 * message.
	 */
	public void StopVoXIPDeviceManager()
	{
		VoXIPLogger.LogScopeEnter();

		if(brightScreenWakeLock.isHeld())
			brightScreenWakeLock.release();
		if(dimScreenWakeLock.isHeld())
			dimScreenWakeLock.release();

		sensorManager.unregisterListener(this);

		VoXIPLogger.LogScopeExit();
	}

	public void acquireScreenWakeLock(boolean isBright) 
	{
		VoXIPLogger.LogScopeEnter("isBright", Boolean.toString(isBright));

		// Releasing both first keeps at most one lock held, so switching between bright and dim
		// never leaves both active.
		if(brightScreenWakeLock.isHeld())
			brightScreenWakeLock.release();
		if(dimScreenWakeLock.isHeld())
			dimScreenWakeLock.release();

		if(isBright)
			brightScreenWakeLock.acquire();
		else
			dimScreenWakeLock.acquire();

		VoXIPLogger.LogScopeExit();
	}

	@Override
	public void acquireScreenWakeLockIfLocked(boolean isBright) 
	{
		VoXIPLogger.LogScopeEnter("isBright", Boolean.toString(isBright));

		// Does nothing unless a lock is already held; only then does it swap to the requested
		// brightness.
		if(brightScreenWakeLock.isHeld() || dimScreenWakeLock.isHeld())
		{
			acquireScreenWakeLock(isBright);
			VoXIPLogger.LogScopeExit();
		}
	}

	@Override
	public Boolean releaseLock()
	{
		VoXIPLogger.LogScopeEnter();
		boolean result = false;

		// Both locks are checked separately, so the result is true if either one was held.
		if(brightScreenWakeLock.isHeld())
		{
			brightScreenWakeLock.release();
			result = true;
		}
		if(dimScreenWakeLock.isHeld())
		{
			dimScreenWakeLock.release();
			result = true;
		}

		VoXIPLogger.LogScopeExit();

		return result;
	}

	// //////////////////////////////////////////////////////////////////////
	// SensorEventListener implementation
	// //////////////////////////////////////////////////////////////////////

	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		if(event.sensor.getType() == Sensor.TYPE_PROXIMITY) 
		{
			VoXIPLogger.LogDebug("Proximity sensor event.values[0] = " + event.values[0] + ", event.sensor.getMaximumRange() = " + event.sensor.getMaximumRange());
			// On devices this check matches, readings are only logged, and neither the flag nor
			// the callback is updated.
			if(DeviceSpecific.isHTCOne())
			{
				VoXIPLogger.LogDebug("HTC One, ignoring proximity (see defect 12201)");
			}
			else
			{
				// Close means a reading from 0 up to but not including 5 that is also below the
				// sensor's maximum range: with a maximum of 1, reading 0 is close and 1 is open;
				// with a maximum of 8, reading 3 is close and 6 is open.
				Boolean result = (event.values[0] >= 0 && event.values[0] < 5) && (event.values[0] < event.sensor.getMaximumRange());

				// The reading is treated as inverted on SPH-M900
				if(Build.PRODUCT.equalsIgnoreCase("SPH-M900")) 
					result = !result;

				if (result) //if close
				{
					VoXIPLogger.LogDebug("Proximity sensor Close");
					VoXIPDefaultsInternal.isScreenLock = true;
					VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.Proximity_On.getCode());
				}
				else
				{
					VoXIPLogger.LogDebug("Proximity sensor Open");
					VoXIPDefaultsInternal.isScreenLock = false;
					VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.Proximity_Off.getCode());
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }
}
