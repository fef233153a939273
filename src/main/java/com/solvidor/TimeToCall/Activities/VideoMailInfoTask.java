package com.solvidor.TimeToCall.Activities;

import android.os.AsyncTask;

import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.StringUtils;

/**
 * Finds out whether a video message can be left for the callee (the call has a number to
 * address it to); a pending request for one then starts it.
 */
class VideoMailInfoTask extends AsyncTask<Void, Void, Void> {
	private final InCall activity;
	private final boolean force;
	private final String name;
	private boolean ready;

	VideoMailInfoTask(InCall activity, boolean force, String name) {
		this.activity = activity;
		this.force = force;
		this.name = name;
	}

	@Override
	protected Void doInBackground(Void... params) {
		CallInfo call = AppTracker.getInstance().activeCall;
		ready = call != null && !StringUtils.isNullOrEmpty(call.number);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Logger.getInstance().info("VideoMailInfoTask: video message to %s possible=%b", name, ready);
		activity.videoMailReady = ready;
		if (ready && (force || activity.voicemailPressed)) {
			activity.startVideoMail(force);
		}
	}
}
