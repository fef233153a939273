/*
 * Logs a service's creation, start commands and destruction under the ACTIVITIES category, tagging
 * each line with the subclass's simple name set in onCreate. onStartCommand also logs every extra
 * of the delivering intent and then returns Service's default result.
 */
package com.solvidor.components;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.DebugUtils;

public abstract class SolvidorService extends Service {

	private String serviceName;

	
	@Override
	public void onDestroy() {
		Logger.getInstance().log(LogCategory.ACTIVITIES, "Service %1$s %2$s", serviceName, "onDestroy");
		super.onDestroy();
	}
	@Override
	public void onCreate() {
		serviceName = getClass().getSimpleName();
		Logger.getInstance().log(LogCategory.ACTIVITIES, "Service %1$s %2$s", serviceName, "onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// flags and startId are formatted into one string first, which the logger then receives as
		// a single argument.
		Logger.getInstance().log(LogCategory.ACTIVITIES, "Service %1$s %2$s", serviceName, 
				String.format("onStartCommand Flags[%1$s] StartID[%2$s]", flags , startId));
		logIntentExtras(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	private void logIntentExtras(Intent intent) {
		// The intent can be null when the system restarts a service, so both the intent and its
		// extras are checked before use.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				Logger.getInstance().log(LogCategory.ACTIVITIES, "Service %1$s %2$s", 
						serviceName, "Has Intent Extras");
				for (String key : extras.keySet()) {
					// Only the extra keyed data goes through DebugUtils.formatForLog before
					// logging; every other value is logged as is.
					if (key.equals("data")) {
						Object extraValue = DebugUtils.formatForLog(extras.get(key));
						Logger.getInstance().log(LogCategory.ACTIVITIES, "Service %1$s       %2$-20s - %3$s", 
								serviceName, key, extraValue);
					} else {
						Logger.getInstance().log(LogCategory.ACTIVITIES, "Service %1$s       %2$-20s - %3$s", 
								serviceName, key, extras.get(key));
					}
				}	
			}
		}
	}
}
