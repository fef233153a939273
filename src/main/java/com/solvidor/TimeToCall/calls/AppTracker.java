package com.solvidor.TimeToCall.calls;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.solvidor.infrastructure.database.DataSource;

/**
 * The app's call state: the active call, a second (waiting) call, whether an incoming call is
 * alerting, and whether any screen of the app is visible.
 */
public class AppTracker {
	private static final AppTracker instance = new AppTracker();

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

	public static AppTracker getInstance() {
		return instance;
	}

	/** Follows the app's screens to keep isInBackground. */
	public void init(Context context, DataSource dataSource) {
		((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ScreenCounter());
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
