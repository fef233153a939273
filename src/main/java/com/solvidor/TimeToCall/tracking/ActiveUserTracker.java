package com.solvidor.TimeToCall.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvidor.TimeToCall.Analytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the user as active once per calendar day, with an analytics event.
 */
public class ActiveUserTracker {
	private static final ActiveUserTracker instance = new ActiveUserTracker();
	private static final String PREFS = "active_user_tracker";
	private static final String KEY_LAST_DAY = "last_active_day";

	public static ActiveUserTracker getInstance() {
		return instance;
	}

	/** Sends the daily event only on the first call of each day. */
	public void register(Context context) {
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!today.equals(prefs.getString(KEY_LAST_DAY, null))) {
			prefs.edit().putString(KEY_LAST_DAY, today).apply();
			Analytics.getInstance().trackEvent("Users", "active_user", today, 0);
		}
	}
}
