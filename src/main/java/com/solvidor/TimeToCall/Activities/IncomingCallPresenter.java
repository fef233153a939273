package com.solvidor.TimeToCall.Activities;

import com.solvidor.TimeToCall.calls.CallInfo;

/**
 * Names the caller in the incoming call screen's title.
 */
class IncomingCallPresenter implements CallPresenter {
	private final IncomingCall activity;

	IncomingCallPresenter(IncomingCall activity) {
		this.activity = activity;
	}

	@Override
	public void present(CallInfo call) {
		activity.setTitle(call.getDisplayName());
	}
}
