package com.solvidor.TimeToCall.calls;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.solvidor.infrastructure.database.DataSource;
import com.solvidor.messaging.MissedCallType;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's call state: the active call, a second (waiting) call, whether an incoming call is
 * alerting, and whether any screen of the app is visible; and the log of recent calls.
 */
public class AppTracker {
	private static final AppTracker instance = new AppTracker();
	private static final String TABLE = "recent_calls";
	/** The recent calls kept. */
	static final int MAX_RECENT_CALLS = 100;

	public CallInfo activeCall;
	public CallInfo waitingCall;
	/** The call that ended last, kept for the screens that follow it. */
	public CallInfo lastCall;
	/** An incoming call is alerting and its screen may show. */
	public boolean alertingIncoming;
	/** The app was brought up by an incoming call that is not answered yet. */
	public boolean incomingCallMode;
	/** An alert is waiting for its call to be connected or to end. */
	public boolean alertingPending;
	/** True while no screen of the app is started. */
	public boolean isInBackground = true;
	private int newMissedCallCount = 0;
	private int startedScreens = 0;
	private DataSource dataSource;

	public static AppTracker getInstance() {
		return instance;
	}

	/** Follows the app's screens to keep isInBackground; the recent calls live in dataSource. */
	public void init(Context context, DataSource dataSource) {
		this.dataSource = dataSource;
		dataSource.addTable(TABLE, "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, call_type TEXT, name TEXT,"
				+ " number TEXT, thread_id TEXT, contact_uri TEXT, date INTEGER, duration INTEGER)");
		((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ScreenCounter());
	}

	/**
	 * Logs an ended call; an incoming call never answered is logged as missed (Missed_* type).
	 * Its date is when it connected, or when it began if it never did.
	 */
	public void addRecentCall(CallInfo call) {
		if (dataSource == null || call.callType == null) {
			return;
		}
		MissedCallType type = call.callType;
		if (call.alertingIncoming && !call.answered) {
			type = MissedCallType.valueOf(type.name().replace("Incoming_", "Missed_"));
		}
		ContentValues values = new ContentValues();
		values.put("call_type", type.name());
		values.put("name", call.name);
		values.put("number", call.number);
		values.put("thread_id", call.threadId);
		values.put("contact_uri", call.contactUri);
		values.put("date", call.startTime != 0 ? call.startTime : call.createdTime);
		values.put("duration", call.getCallLengthInSeconds());
		dataSource.getDatabase().insert(TABLE, null, values);
	}

	/** Newest first; startTime is each call's date. */
	public List<CallInfo> getRecentCalls() {
		List<CallInfo> calls = new ArrayList<CallInfo>();
		if (dataSource == null) {
			return calls;
		}
		Cursor cursor = dataSource.getDatabase().query(TABLE, new String[] {"call_type", "name", "number", "thread_id", "contact_uri", "date"},
				null, null, null, null, "date DESC", String.valueOf(MAX_RECENT_CALLS));
		try {
			while (cursor.moveToNext()) {
				CallInfo call = new CallInfo();
				call.callType = MissedCallType.valueOf(cursor.getString(0));
				call.name = cursor.getString(1);
				call.number = cursor.getString(2);
				call.threadId = cursor.getString(3);
				call.contactUri = cursor.getString(4);
				call.startTime = cursor.getLong(5);
				calls.add(call);
			}
		} finally {
			cursor.close();
		}
		return calls;
	}

	/** A call is up (not just alerting), so the call screen is where the app opens. */
	public boolean isInCallMode() {
		return activeCall != null && !alertingIncoming;
	}

	/** Incoming calls missed since the app started. */
	public int getNewMissedCallCount() {
		return newMissedCallCount;
	}

	public void addMissedCall() {
		newMissedCallCount++;
	}

	/** Starts the incoming call state for call, or ends it with null. */
	public void setIncoming(CallInfo call) {
		if (call != null) {
			activeCall = call;
		}
		alertingIncoming = call != null;
		incomingCallMode = call != null;
	}

	/** Forgets the calls once the last one has ended. */
	public void clear() {
		if (activeCall != null) {
			lastCall = activeCall;
		}
		activeCall = null;
		waitingCall = null;
		alertingIncoming = false;
		incomingCallMode = false;
		alertingPending = false;
	}

	private class ScreenCounter implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityStarted(Activity activity) {
			startedScreens++;
			isInBackground = false;
		}

		@Override
		public void onActivityStopped(Activity activity) {
			startedScreens--;
			isInBackground = startedScreens <= 0;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
