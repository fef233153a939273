/*
 * Dialog button handler that opens the system dialer with a plain ACTION_DIAL intent. No number is
 * attached, so the dialer opens empty and the user enters the number and places the call.
 */
package com.solvidor.TimeToCall.Messages2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the phone's dialer, to call instead of texting.
 */
class DialClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final String type;

	DialClickListener(Activity activity, String type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL));
	}
}
