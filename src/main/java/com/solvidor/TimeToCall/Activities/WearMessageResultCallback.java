/*
 * Result callback for a message sent to the watch. It logs the message path together with
 * result.isSuccess(), so that each line in the log shows which message arrived and which failed.
 */
package com.solvidor.TimeToCall.Activities;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.solvidor.infrastructure.logging.Logger;

/**
 * Logs whether a message to the watch arrived.
 */
class WearMessageResultCallback implements ResultCallback<MessageApi.SendMessageResult> {
	private final IncomingCall activity;
	/**
	 * The path is stored so the log line can name the message. The result object does not carry
	 * the path.
	 */
	private final String path;

	WearMessageResultCallback(IncomingCall activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void onResult(MessageApi.SendMessageResult result) {
		Logger.getInstance().info("IncomingCall: watch message %s sent=%b", path, result.isSuccess());
	}
}
