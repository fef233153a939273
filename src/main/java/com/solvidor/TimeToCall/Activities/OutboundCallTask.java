package com.solvidor.TimeToCall.Activities;

import android.os.AsyncTask;

import com.solvidor.TimeToCall.Contacts.ContactNumber;
import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.TimeToCall.VoXIP.CallStatus;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.TimeToCall.telephony.TelephonyUtils;
import com.solvidor.infrastructure.util.StringUtils;

/**
 * Places CallingIntermediate's call once the engine is registered: the number is checked, a
 * keypad call on the mobile plan goes to the phone, and a call during a mobile network call
 * waits for it to end.
 */
class OutboundCallTask extends AsyncTask<Void, Void, Boolean> {
	/** How long the engine may take to register. */
	static final long REGISTER_WAIT_MS = 10000;
	private static final long POLL_MS = 100;
	// CallingIntermediate's dialog ids
	private static final int CALL_FAIL_DIALOG = 0;
	private static final int SIP_ERROR_DIALOG = 8;
	private static final int SOLVIDOR_CALLING_DIALOG = 10;
	private final CallingIntermediate activity;

	OutboundCallTask(CallingIntermediate activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		CallStatus.setInProgress(true);
	}

	/** True once the engine is registered. */
	@Override
	protected Boolean doInBackground(Void... params) {
		long deadline = System.currentTimeMillis() + REGISTER_WAIT_MS;
		while (!CallStatus.isRegistered() && System.currentTimeMillis() < deadline && !isCancelled()) {
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException e) {
				break;
			}
		}
		return CallStatus.isRegistered();
	}

	@Override
	protected void onPostExecute(Boolean registered) {
		if (activity.isFinishing()) {
			CallStatus.setInProgress(false);
			return;
		}
		String number = CallingIntermediate.phoneNumber;
		ContactNumber contactNumber = CallingIntermediate.contactNumber;
		if (number == null && contactNumber != null) {
			// An app call goes to the contact's app id, a phone call to the E.164 number.
			if (CallingIntermediate.callType == CallRoute.OnNet && contactNumber.solvidorId != null) {
				number = contactNumber.solvidorId;
			} else {
				number = contactNumber.e164 != null ? contactNumber.e164 : contactNumber.number;
			}
		}
		String name = CallingIntermediate.contact != null ? CallingIntermediate.contact.name : CallingIntermediate.displayName;
		if (StringUtils.isNullOrEmpty(number)) {
			fail(CALL_FAIL_DIALOG);
		} else if (activity.isBlockedNumber(number)) {
			fail(SOLVIDOR_CALLING_DIALOG);
		} else if (CallingIntermediate.useMobilePlan && CallingIntermediate.callType == CallRoute.Dialer) {
			CallStatus.setInProgress(false);
			activity.callNumber(number);
			activity.finish();
		} else if (!registered) {
			fail(SIP_ERROR_DIALOG);
		} else {
			CallInfo call = CallInfo.outgoing(number, name, CallingIntermediate.callType == CallRoute.OnNet, CallingIntermediate.videoCall);
			if (CallingIntermediate.contact != null) {
				call.contactUri = CallingIntermediate.contact.lookupId;
			}
			AppTracker.getInstance().activeCall = call;
			CallingIntermediate.phoneNumber = number;
			if (TelephonyUtils.isInGsmCall(activity)) {
				activity.startListeningPhoneState();
			} else {
				activity.callHandle = CallHandler.startCall(activity, number, CallingIntermediate.videoCall);
				CallStatus.setInProgress(false);
			}
		}
	}

	private void fail(int dialog) {
		CallStatus.setInProgress(false);
		CallingIntermediate.access$100(activity, dialog);
	}
}
