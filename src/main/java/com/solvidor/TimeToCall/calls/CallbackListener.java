package com.solvidor.TimeToCall.calls;

/**
 * Told when an action started from a contact screen has been carried out.
 */
public interface CallbackListener {
	void onActionDone(CallType type, boolean success);
}
