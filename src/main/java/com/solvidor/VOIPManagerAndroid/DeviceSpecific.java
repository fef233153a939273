/*
 * Static checks on the running device: API level, manufacturer, model, device name, CPU
 * architecture and OpenGL ES support, read from android.os.Build, system properties and the
 * activity service. Manufacturer and model tests lowercase the Build strings before comparing, and
 * several methods log what they read through VoXIPLogger. No state is kept, so the methods can be
 * called in any order.
 */
package com.solvidor.VOIPManagerAndroid;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class DeviceSpecific {
	// Get some info about the device:
    public static Boolean isBluetoothSupported () {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
    public static Boolean isAPILevelHigherThan10() {
    	VoXIPLogger.LogDebug("SDK_INT is " + Build.VERSION.SDK_INT);
        // GINGERBREAD_MR1 is API 10, so this is true from API 11 on.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
    }
    public static Boolean isSamsung() {
    	VoXIPLogger.LogDebug("manufacturer is " + Build.MANUFACTURER.toLowerCase());
        return Build.MANUFACTURER.toLowerCase().equals("samsung");
    }
    public static Boolean isMotorola() {
        VoXIPLogger.LogDebug("manufacturer is " + Build.MANUFACTURER.toLowerCase());
        return Build.MANUFACTURER.toLowerCase().equals("motorola");
    }
    public static Boolean isMotorolaDroid() {
        // Motorola devices are told apart by a substring of Build.DEVICE, not by model name.
        return Build.MANUFACTURER.toLowerCase().equals("motorola") && Build.DEVICE.toLowerCase().contains("cdma_shadow");
    }
    public static Boolean isHTC() {
    	VoXIPLogger.LogDebug("manufacturer is " + Build.MANUFACTURER.toLowerCase());
        return Build.MANUFACTURER.toLowerCase().equals("htc");
    }
    public static Boolean isHTCOneX() {
    	VoXIPLogger.LogDebug("model is " + Build.MODEL.toLowerCase());
        String model = Build.MODEL.toLowerCase();
        // Accepts the model spelled with or without the space; isHTC logs the manufacturer again.
        return (isHTC() && (model.contains("one x") || model.contains("onex")));
    }
    public static Boolean isHTCOne() {
    	VoXIPLogger.LogDebug("model is " + Build.MODEL.toLowerCase());
    	String model = Build.MODEL.toLowerCase();
    	// Only the exact model name matches, so any model string with a suffix gives false.
    	return (isHTC() && (model.equalsIgnoreCase("htc one")));
    }
    public static boolean isMotorolaRazor() {
    	return Build.MANUFACTURER.toLowerCase().equals("motorola") && Build.DEVICE.toLowerCase().contains("umts_spyder");
    }
    
	/**
	 * @return true if the API level is above 9 and the CPU architecture is not armv6l
	 */
	public static boolean ArchitectureValidForWebrtc() {	
	    return android.os.Build.VERSION.SDK_INT > 9 && !System.getProperty("os.arch").equals("armv6l");
	}

	public static void logDevice() {
		VoXIPLogger.LogDebug("Manufacturer:" + Build.MANUFACTURER + " Device:" + Build.DEVICE);
	}
	
	// The emulator ("sdk" product) is always treated as supporting OpenGL ES 2.0
	public static boolean glVersionAtLeast_2_0(Context context) {
	    // reqGlEsVersion holds the major version in its upper 16 bits and the minor in the lower,
	    // so 0x20000 is 2.0; for example 0x30000 (3.0) passes and 0x10001 (1.1) fails.
	    return "sdk".equals( Build.PRODUCT ) ||
	            ((ActivityManager) context.getSystemService(
	                    Context.ACTIVITY_SERVICE )).getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}
	
}
