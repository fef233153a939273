/*
 * Dialog button handler that sends an ACTION_SENDTO intent with an smsto: URI built from the
 * stored number. This opens the phone's messaging app addressed to that number, so the text goes
 * out as a regular SMS.
 */
package com.solvidor.TimeToCall.Messages2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the phone's own messaging app on the number.
 */
class NativeSmsClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final String type;
	private final String number;

	NativeSmsClickListener(Activity activity, String type, String number) {
		this.activity = activity;
		this.type = type;
		this.number = number;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
	}
}
