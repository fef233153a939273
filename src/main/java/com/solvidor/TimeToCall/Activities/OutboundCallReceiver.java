/*
 * Filters the engine's call state broadcasts down to the call CallingIntermediate is waiting on,
 * then maps that call's state to the next step. A broadcast is ignored when no handle is set, the
 * call has already started, the screen is closing, the CID in its JSON names another call, or its
 * data can't be read. Running states hand over to InCall. Refusals clear the handle and show one
 * of the screen's blocking dialogs.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvidor.VOIPManagerAndroid.eVoipState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follows the engine's first answer to the call CallingIntermediate placed: once the call is
 * under way the call screen takes over; a call refused at once gets its dialog.
 */
class OutboundCallReceiver extends BroadcastReceiver {
	// CallingIntermediate's dialog ids
	private static final int NO_BALANCE_DIALOG = 2;
	private static final int ERROR_DIALOG = 4;
	private static final int CONTACT_NOT_AVAILABLE_DIALOG = 6;
	private static final int DESTINATION_ERROR_DIALOG = 7;
	private static final int SIP_ERROR_DIALOG = 8;
	private static final int VIDEO_MAIL_DESTINATION_ERROR_DIALOG = 11;
	private final CallingIntermediate activity;

	OutboundCallReceiver(CallingIntermediate activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.callHandle == null || activity.callStarted || activity.isFinishing()) {
			return;
		}
		// Data that won't parse, or any runtime failure while reading the CID and state, drops the
		// broadcast.
		eVoipState state;
		try {
			JSONObject json = new JSONObject(intent.getStringExtra("data"));
			if (!activity.callHandle.equals(json.optString("CID"))) {
				return;
			}
			state = eVoipState.getState(intent.getIntExtra("msg", -1));
		} catch (JSONException e) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		int dialog;
		switch (state) {
			case CallState_NewCallBegan:
			case CallState_In_Progress:
			case CallState_Ringing:
			case CallState_Connected:
			case CallState_ConnectedVoiceMail:
				// Set before InCall starts, so every later broadcast stops at the guard above.
				activity.callStarted = true;
				InCall.start(activity);
				activity.finish();
				return;
			case CallState_Idle_NoBalance:
			case CallState_Idle_NoPlan:
				dialog = NO_BALANCE_DIALOG;
				break;
			case CallState_Idle_WrongDest:
				dialog = DESTINATION_ERROR_DIALOG;
				break;
			case CallState_Idle_Busy:
			case CallState_Idle_NoAnswer:
				// Busy or no answer: a known contact gets the not-available dialog, while a bare
				// number gets the destination error.
				dialog = CallingIntermediate.contact != null ? CONTACT_NOT_AVAILABLE_DIALOG : DESTINATION_ERROR_DIALOG;
				break;
			case CallState_Idle_Video_General:
			case CallState_Idle_Video_NoAnswer:
			case CallState_Idle_Video_Busy:
				dialog = VIDEO_MAIL_DESTINATION_ERROR_DIALOG;
				break;
			case CallState_Idle_NotReg:
			case CallState_Idle_NotAuth:
				dialog = SIP_ERROR_DIALOG;
				break;
			case CallState_Inactive:
			case CallState_Idle:
			case CallState_Idle_General:
			case CallState_Idle_GSM:
				dialog = ERROR_DIALOG;
				break;
			// Unlisted states change nothing, and the screen keeps waiting.
			default:
				return;
		}
		// Clearing the handle makes the guard drop any later broadcast for this refused call.
		activity.callHandle = null;
		CallingIntermediate.showBlockingDialog(activity, dialog);
	}
}
