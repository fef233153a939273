package com.solvidor.TimeToCall.telephony;

/**
 * Told how a call CallLauncher places through the mobile network went.
 */
public interface CallInitListener {
	/** The phone's dialler has been started. */
	void onCallPlaced();

	/** The call could not be placed: CallLauncher.ERROR_*. */
	void onError(int error);
}
