package com.solvidor.TimeToCall.VoXIP;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.solvidor.TimeToCall.Activities.IncomingCall;
import com.solvidor.TimeToCall.Activities.LockScreenIncomingCall;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.TimeToCall.telephony.TelephonyUtils;
import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.messaging.MissedCallType;

import org.json.JSONObject;

import java.util.Date;

/**
 * The work an engine event starts off the main thread: registering the engine, the account
 * server checks that follow registration and connection, and taking in an alerting call.
 */
class EventTask extends AsyncTask<Void, Void, Void> {
	private final Context context;
	private final eVoipState event;
	private final JSONObject json;
	private boolean waiting;
	/** The alerting call this task took in. */
	private CallInfo incoming;

	EventTask(Context context, eVoipState event, String data, JSONObject json) {
		this.context = context;
		this.event = event;
		this.json = json;
	}

	@Override
	protected Void doInBackground(Void... params) {
		switch (event) {
			case RegState_ReadyToRegister:
				VoXIPReceiverService.arsRequestedReady = true;
				CallHandler.register(context);
				break;
			case RegState_Registered:
				VoXIPReceiverService.arsRequestedRegistered = true;
				VoXIPReceiverService.lastArsCheckTime = new Date();
				CallStatus.setRegistered(true);
				break;
			case RegState_BGRegStatus:
			case CallState_Connected:
				// The account (status and balance) is fetched again.
				VoXIPReceiverService.lastArsCheckTime = new Date();
				AccountManager2.getInstance().requestUserInfo();
				break;
			case CallState_AlertIncoming:
			case CallState_AlertIncomingOffnet:
			case CallStateVideo_AlertIncomingVideo:
				incoming = takeIncoming();
				break;
			default:
				Logger.getInstance().debug(LogCategory.VoXIP, "EventTask: nothing to do for " + event);
				break;
		}
		return null;
	}

	/**
	 * Makes the alerting call the active call, or the waiting call when another call is up. The
	 * caller's name comes from the event, else from the phone's contacts.
	 */
	private CallInfo takeIncoming() {
		if (json == null) {
			return null;
		}
		String number = json.optString("Number", "");
		String name = json.optString("Name", "");
		String[] pushed = PushMessage.callerOf(json.optString("CID"));
		if (number.length() == 0 && pushed != null) {
			// The engine cannot know a push call's caller: the push told it.
			number = pushed[0];
			name = name.length() == 0 ? pushed[1] : name;
		}
		MissedCallType type = MissedCallType.Incoming_Onnet;
		if (event == eVoipState.CallState_AlertIncomingOffnet) {
			type = json.optBoolean("Roaming") ? MissedCallType.Incoming_Roaming : MissedCallType.Incoming_Offnet;
		} else if (event == eVoipState.CallStateVideo_AlertIncomingVideo || (pushed != null && PushType.Vcall.name().equals(pushed[2]))) {
			type = MissedCallType.Incoming_Onnet_Video;
		}
		String[] contact = TelephonyUtils.findContact(context, number);
		if (contact != null && name.length() == 0) {
			name = contact[0];
		}
		CallInfo call = CallInfo.incoming(json.optString("CID", null), number, name, type);
		if (contact != null) {
			call.contactUri = contact[1];
		}
		AppTracker tracker = AppTracker.getInstance();
		waiting = tracker.activeCall != null;
		if (waiting) {
			tracker.waitingCall = call;
		} else {
			tracker.setIncoming(call);
		}
		tracker.alertingPending = true;
		return call;
	}

	/** Opens the incoming call screen, or the waiting call prompt, for a call still alerting. */
	@Override
	protected void onPostExecute(Void result) {
		CallInfo call = incoming;
		if (call == null) {
			return;
		}
		AppTracker tracker = AppTracker.getInstance();
		if (waiting && tracker.waitingCall == call) {
			IncomingCall.launch(context, true);
		} else if (!waiting && tracker.activeCall == call && tracker.alertingIncoming) {
			// Over the lock screen, LockScreenIncomingCall dismisses it; its volume keys silence the ringer.
			if (((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked()) {
				context.startActivity(new Intent(context, LockScreenIncomingCall.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			IncomingCall.launch(context, false);
		}
	}
}
