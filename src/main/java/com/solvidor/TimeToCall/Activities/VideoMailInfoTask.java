package com.solvidor.TimeToCall.Activities;

import android.os.AsyncTask;

import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.infrastructure.util.StringUtils;

/**
 * Finds out whether a video message can be left for the callee (the call has a number to
 * address it to); a pending request for one then starts it.
 */
class VideoMailInfoTask extends AsyncTask<Void, Void, Boolean> {
	private final InCall activity;
	private final boolean force;
	private final String name;

	VideoMailInfoTask(InCall activity, boolean force, String name) {
		this.activity = activity;
		this.force = force;
		this.name = name;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		CallInfo call = AppTracker.getInstance().activeCall;
		return call != null && !StringUtils.isNullOrEmpty(call.number);
	}

	@Override
	protected void onPostExecute(Boolean ready) {
		activity.videoMailReady = ready;
		if (ready && (force || activity.voicemailPressed)) {
			activity.startVideoMail(force);
		}
	}
}
