/*
 * Takes down an ended call's timer notification after a delay. doInBackground sleeps SHOW_ENDED_MS
 * on a worker thread, then onPostExecute, back on the main thread, cancels the notification whose
 * id is timerId.
 */
package com.solvidor.TimeToCall.VoXIP;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;

/**
 * The call timer of an ended call: its notification (id timerId) is taken down a few seconds
 * after the call.
 */
class CallTimerTask extends AsyncTask<Void, Void, Void> {
	static final long SHOW_ENDED_MS = 3000;
	private final Context context;
	private final int timerId;
	private final String displayName;

	CallTimerTask(Context context, int timerId, String displayName) {
		this.context = context;
		this.timerId = timerId;
		this.displayName = displayName;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Thread.sleep(SHOW_ENDED_MS);
		} catch (InterruptedException e) {
			// An interrupt cuts the wait short; the flag is restored and the notification is still
			// cancelled.
			Thread.currentThread().interrupt();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Logger.getInstance().debug(LogCategory.CALLS, "CallTimerTask: timer %d of the call with %s done", timerId, displayName);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(timerId);
	}
}
