package com.solvidor.TimeToCall.Activities;

import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.TimeToCall.views.OnKeyPressListener;
import com.solvidor.VOIPManagerAndroid.VoXIPService;

/**
 * InCall's keypad: keys become DTMF tones, the end key ends the call.
 */
class KeyPressListener implements OnKeyPressListener {
	private final InCall activity;

	KeyPressListener(InCall activity) {
		this.activity = activity;
	}

	/** Each key is sent to the remote side as a DTMF tone. */
	@Override
	public void onKeyPressed(String digit) {
		CallInfo call = AppTracker.getInstance().activeCall;
		if (call != null) {
			VoXIPService.SendDTMF(activity, call.id, digit, true);
		}
	}

	@Override
	public void onEndPressed() {
		activity.hangupCall();
	}

	@Override
	public void onPlusEntered() {
	}

	@Override
	public void onBackspace() {
	}

	@Override
	public void onContactsPressed() {
	}

	@Override
	public void onCallPressed() {
	}
}
