package com.solvidor.TimeToCall.Activities;

import android.os.AsyncTask;
import android.os.Handler;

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
	private long deadline;

	OutboundCallTask(CallingIntermediate activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		CallStatus.setInProgress(true);
		deadline = System.currentTimeMillis() + REGISTER_WAIT_MS;
	}

	/** True once the engine is registered. */
	@Override
	protected Boolean doInBackground(Void... params) {
		return CallStatus.isRegistered();
	}

	/**
	 * Waits for the registration on the main thread: the engine registers through AsyncTasks
	 * too, which run one at a time.
	 */
	@Override
	protected void onPostExecute(Boolean registered) {
		if (!registered && !activity.isFinishing() && System.currentTimeMillis() < deadline) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onPostExecute(CallStatus.isRegistered());
				}
			}, POLL_MS);
			return;
		}
		if (activity.isFinishing()) {
			CallStatus.setInProgress(false);
			return;
		}
		// The video wish holds for this call only (RetryCall sets it before a keypad call).
		boolean video = CallingIntermediate.videoCall;
		CallingIntermediate.videoCall = false;
		String number = CallingIntermediate.phoneNumber;
		String appId = null;
		ContactNumber contactNumber = CallingIntermediate.contactNumber;
		if (number == null && contactNumber != null) {
			number = contactNumber.e164 != null ? contactNumber.e164 : contactNumber.number;
			// An app call goes to the contact's app id, a phone call to the E.164 number.
			if (CallingIntermediate.callType == CallRoute.OnNet) {
				appId = contactNumber.solvidorId;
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
			CallInfo call = CallInfo.outgoing(number, name, CallingIntermediate.callType == CallRoute.OnNet, video);
			if (CallingIntermediate.contact != null) {
				call.contactUri = CallingIntermediate.contact.lookupId;
			}
			if (appId != null) {
				call.threadId = appId;
				number = appId;
			}
			AppTracker.getInstance().activeCall = call;
			CallingIntermediate.phoneNumber = number;
			if (TelephonyUtils.isInGsmCall(activity)) {
				activity.startListeningPhoneState();
			} else {
				activity.callHandle = CallHandler.startCall(activity, number, video);
				CallStatus.setInProgress(false);
			}
		}
	}

	private void fail(int dialog) {
		CallStatus.setInProgress(false);
		CallingIntermediate.showBlockingDialog(activity, dialog);
	}
}
