/*
 * Schedules, cancels and handles one-shot roaming expiry alarms, each identified by its intent
 * action, which also serves as a preference key for a boolean enable flag. setAlarm schedules a
 * wake-up broadcast only while that flag is true, and both onReceive and cancelAlarm set it to
 * false, so a fired or cancelled alarm is not rescheduled until the flag is set true again. When
 * an alarm fires, the one-day action gives an expires-tomorrow notification, and any other action
 * counts as expiry and also clears the roaming registration status.
 */
package com.solvidor.TimeToCall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.logging.Logger;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Pref prf = Pref.getInstance();
		LocalizedStrings localizedStrings = AppStrings.getInstance();

		String notificationTitle = localizedStrings.getString("ROAMING_PENDING_NOTIFICATION_TITLE");
		String notificationTicker = localizedStrings.getString("ROAMING_PENDING_NOTIFICATION_TITLE");
		String notificationText;

		String action = intent.getAction();
		// The action is dereferenced here, so the broadcast must carry one.
		if  (action.equals("ACTION_COM_SOLVIDOR_ROAM_EXPIRE_IN_1_DAY"))
		{
			notificationText = localizedStrings.getString("ROAMING_PENDING_NOTIFICATION_EXPIRE_TOMORROW");
		}
		else
		{
			notificationText = localizedStrings.getString("ROAMING_PENDING_NOTIFICATION_EXPIRED");
			prf.setRoamingServiceRegistrationStatus(false);
		}
		Logger.getInstance().log("NewObject", "AlarmReciever.onReceive() " + action);

		// disable alarm
		prf.putBooleanByKey(action, false);
		
		TTCNotificationService.notifyRoamExpiry(context, notificationTitle, notificationTicker, notificationText, action);
	}

	public static void setAlarm(Context context, Intent intent, long when) {

	  	Logger.getInstance().log("NewObject", "setAlarm Alarm: " + intent.getAction());
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// check that alarm exist
		Pref prf = Pref.getInstance();
		if (false == prf.getBooleanByKey(intent.getAction()))
			return;
		
		// Request code 0 with FLAG_UPDATE_CURRENT makes intents that differ only in extras share
		// one PendingIntent, so scheduling the same action again replaces the earlier alarm, and
		// cancelAlarm matches it the same way.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, when, pi);
		Logger.getInstance().log("NewObject", "setAlarm Alarm is set " + intent.getAction());
	}
	
	public static void cancelAlarm(Context context, Intent intent) {

		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    alarmManager.cancel(pi);
		Pref prf = Pref.getInstance();
		prf.putBooleanByKey(intent.getAction(), false);

	}
	
}
