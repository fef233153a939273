package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Dials an emergency number through the mobile network.
 */
class EmergencyOkListener implements View.OnClickListener {
	private final CallingIntermediate activity;

	EmergencyOkListener(CallingIntermediate activity) {
		this.activity = activity;
	}

	/** Emergency and carrier numbers are dialled by the phone itself. */
	@Override
	public void onClick(View v) {
		activity.callNumber(CallingIntermediate.phoneNumber);
		activity.finish();
	}
}
