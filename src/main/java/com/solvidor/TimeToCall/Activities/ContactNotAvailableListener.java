package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Calls an unavailable contact through the mobile network.
 */
class ContactNotAvailableListener implements View.OnClickListener {
	private final CallingIntermediate activity;

	ContactNotAvailableListener(CallingIntermediate activity) {
		this.activity = activity;
	}

	/** The contact could not take the app call: the phone calls the number instead. */
	@Override
	public void onClick(View v) {
		if (CallingIntermediate.contactNumber != null) {
			activity.callNumber(CallingIntermediate.contactNumber.number);
		}
		activity.finish();
	}
}
