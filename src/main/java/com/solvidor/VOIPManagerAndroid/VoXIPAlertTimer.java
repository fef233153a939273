/*
 * Keeps SIP registration alive with wall-clock wakeup alarms that broadcast back to this receiver.
 * The start methods record a mode and schedule one alarm through scheduleAlarm, using the service
 * stored by the package-level constructor. onReceive then registers again or checks for failure
 * and schedules the next alarm, so the cycle repeats until stopAlarm cancels it. The mode, the
 * service and the last PendingIntent are static, so they are shared with every instance the system
 * creates to deliver the broadcast.
 */
package com.solvidor.VOIPManagerAndroid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Calendar;

public class VoXIPAlertTimer extends BroadcastReceiver {
	
	private static String TAG = "VOXIPAlertTimer";
	// 2: periodic register, 1: re-register or failure check
	private static int alarmMode = 0;
	/**
	 * Every alarm uses the same component and request code, so each schedule updates this one
	 * PendingIntent and replaces the previous alarm.
	 */
	static PendingIntent alarmIntent;
	/**
	 * Must be set through the package constructor before anything is scheduled; while it is null,
	 * scheduling and receiving return early.
	 */
	static VoXIPService service;

	public VoXIPAlertTimer() {
		
	}
	
	VoXIPAlertTimer(VoXIPService arg) {
		service = arg;
	}

	public static void stopAlarm() {
		VoXIPDefaultsInternal.Logi(TAG, "Stop Alert");
		if (alarmIntent != null) {
			AlarmManager am = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
			am.cancel(alarmIntent);
		}
	}
	
    public static void startAlarmForRegister(int seconds) {
    	// In mode 2, onReceive registers again and reschedules at 600 seconds, whatever this first
    	// delay was.
    	alarmMode = 2;
		scheduleAlarm(seconds, eVoXIPAlarmType.AlarmForRegister);
	}
	
	public static void startAlarmForReRegister() {
		alarmMode = 1;
		scheduleAlarm(360, eVoXIPAlarmType.AlarmForReRegister);
	}

    public static void startAlarmForReinit() {
    	alarmMode = 1;
    	scheduleAlarm(120, eVoXIPAlarmType.AlarmForReInit);
	}
	
    public static void startAlarmForFailureCheck() {
    	alarmMode = 1;
    	scheduleAlarm(120, eVoXIPAlarmType.AlarmForFailureCheck);
	}
    
	private static void scheduleAlarm(int seconds, eVoXIPAlarmType alarmType) {
		VoXIPDefaultsInternal.Log(TAG, "create Alert alarm " + alarmType.toString() + ":" + SystemClock.elapsedRealtime(), false);
		if (service == null) {
			VoXIPDefaultsInternal.Logi(TAG, "context is null, stop the Alert");
			return;
		}
		AlarmManager am = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(service, VoXIPAlertTimer.class);
		intent.putExtra("ALARM_TYPE", alarmType.value());
		alarmIntent = PendingIntent.getBroadcast(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Example: 120 seconds requested at 10:00:00 local time sets the alarm for 10:02:00.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		VoXIPDefaultsInternal.Log(TAG, "Setting timer to:" + seconds, false);
		cal.add(Calendar.SECOND, seconds);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
	}

    @Override
	public void onReceive(Context context, Intent intent) {
    	
    	VoXIPDefaultsInternal.Log(TAG, "onReceive:" + SystemClock.elapsedRealtime(), false);
    	if (service == null) {
			VoXIPDefaultsInternal.Log(TAG, "onReceive: mService is null", false);
			return;
		}
    	
    	if (alarmMode == 2) {
    		VoXIPDefaultsInternal.Log(TAG, "Alert:KA Reregister:"  + SystemClock.elapsedRealtime(), false);
    		VoXIPService.RegisterRequest(context);
	    	startAlarmForRegister(600);
    	} else {
	    	// The reinit and failure-check starts both set mode 1 and so reach the same branch.
	    	// With the watchdog on, the failure report repeats every 120 seconds; otherwise the
	    	// code registers again and repeats every 360 seconds.
	    	if (service.getUseWatchdog() && alarmMode == 1) {
	    		// A missing extra reads as AlarmForRegister.
	    		eVoXIPAlarmType alarmType = eVoXIPAlarmType.fromInteger(intent.getIntExtra("ALARM_TYPE", eVoXIPAlarmType.AlarmForRegister.value()));
	    		handleCriticalFailure(context, alarmType);
		    	startAlarmForFailureCheck();
	    	} else {
	    		VoXIPDefaultsInternal.Log(TAG, "Alert:Reregister:"  + SystemClock.elapsedRealtime(), false);        	
	    		VoXIPService.ReRegister(service);
		    	startAlarmForReRegister();
	    	}
    	}
	}	
	
	public static boolean handleCriticalFailure(Context context, eVoXIPAlarmType alarmType) {
		boolean bSent = false;
		VoXIPDefaultsInternal.Log(TAG, "Alert:Critical failure for alarm " + alarmType.toString() + ":" + SystemClock.elapsedRealtime(), false);
		// The message is sent only when a connectivity interface exists and reports a type other
		// than 0; otherwise the method logs and returns false.
		if(service!=null && VoXIPService.getVoxipConnectivityInterface()!=null && VoXIPService.getVoxipConnectivityInterface().GetConnectionType() != 0) {
			VoXIPDefaultsInternal.Log(TAG, "Alert:Critical failure: request sent for reinit", false);
    		VoXIPService.jniVoXIPCallBack.SendMessage( eVoipState.DeviceState_CriticalFailure.getCode(), alarmType.toString());
    		bSent =  true;
    	} else {
    		VoXIPDefaultsInternal.Log(TAG, "Alert:Critical failure: no network", false);
    	}
		return bSent;
	}

}
