package com.solvidor.TimeToCall.Activities;

import android.os.AsyncTask;

import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.account.AccountManager2;

/**
 * Tells every connected watch of the incoming call.
 */
class SendToNodesTask extends AsyncTask<Void, Void, Void> {
	private final IncomingCall activity;

	SendToNodesTask(IncomingCall activity) {
		this.activity = activity;
	}

	/** The watch gets the call with the caller's contact card. */
	@Override
	protected Void doInBackground(Void... params) {
		CallInfo call = AppTracker.getInstance().activeCall;
		String localUserId = AccountManager2.getInstance().getSipData() != null ? AccountManager2.getInstance().getSipData().getSolvidorId() : null;
		for (String node : activity.getConnectedNodeIds()) {
			IncomingCall.sendWearableMessage(activity, node, "/start-incoming-call-to-wear", localUserId, call != null ? call.threadId : null);
		}
		return null;
	}
}
