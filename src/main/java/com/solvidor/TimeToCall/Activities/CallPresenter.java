package com.solvidor.TimeToCall.Activities;

import com.solvidor.TimeToCall.calls.CallInfo;

/**
 * Shows a call on a call screen.
 */
interface CallPresenter {
	void present(CallInfo call);
}
