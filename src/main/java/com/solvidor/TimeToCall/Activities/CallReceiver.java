/*
 * Sends the broadcasts InCall receives on to InCall's callEventListener: the intent's action picks
 * the handler, and for the call-event action a string extra picks which listener method runs. Each
 * event's arguments come from intent extras, and actions or events not matched are ignored.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.TimeToCall.VoXIP.CallNotifier;
import com.solvidor.TimeToCall.VoXIP.CallEndedAction;

/**
 * Hands the call broadcasts InCall registers for to its CallEventListener.
 */
class CallReceiver extends BroadcastReceiver {
	private final InCall activity;

	CallReceiver(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The listener is read from the activity on each broadcast, so it follows whatever InCall
		// holds at that moment.
		CallEventListener listener = activity.callEventListener;
		String action = intent.getAction();
		if ("ACTION_INCOMING_CALL_WAITING".equals(action)) {
			listener.onWaitingCall();
		} else if ("VoXIP_Call_Ended".equals(action)) {
			// The end reason arrives as a serializable extra cast to CallEndedAction, and the
			// call's id comes under CID.
			listener.onCallEndedUI((CallEndedAction) intent.getSerializableExtra("param"), intent.getStringExtra("CID"));
		} else if (CallHandler.ACTION_ENGINE_EVENT.equals(action)) {
			// A missing msg extra reaches the listener as -1.
			listener.onEngineEvent(intent.getIntExtra("msg", -1), intent.getStringExtra("data"));
		} else if (CallNotifier.ACTION_CALL_EVENT.equals(action)) {
			String event = intent.getStringExtra(CallNotifier.EXTRA_EVENT);
			if (CallNotifier.EVENT_PROGRESS.equals(event)) {
				listener.onProgress(intent.getBooleanExtra("ringing", false), intent.getStringExtra("param"));
			} else if (CallNotifier.EVENT_CONNECTED.equals(event)) {
				listener.onConnected(intent.getBooleanExtra("hasWaiting", false));
			} else if (CallNotifier.EVENT_CONFIRMED.equals(event)) {
				listener.onConfirmed();
			} else if (CallNotifier.EVENT_HOLD.equals(event)) {
				listener.onHold(intent.getBooleanExtra("remote", false));
			} else if (CallNotifier.EVENT_IDLE.equals(event)) {
				// Any boolean extra that is absent counts as false.
				listener.onIdle(intent.getBooleanExtra("endedByRemote", false), intent.getBooleanExtra("isActive", false),
						intent.getBooleanExtra("hasWaiting", false));
			} else if (CallNotifier.EVENT_AUDIO.equals(event)) {
				listener.onAudioChanged(intent.getBooleanExtra("speaker", false));
			} else if (CallNotifier.EVENT_BALANCE.equals(event)) {
				listener.onBalanceAlert();
			}
		}
	}
}
