/*
 * Reads the number from the activity's phone view: a null result shows the invalid-format error,
 * otherwise a confirm dialog quotes the number's text.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.view.View;

import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.credentials.PhoneNumber;

/** Asks to confirm the new number; OK goes on to its verification. */
class PhoneNumberNextClickListener implements View.OnClickListener {

	private final PhoneNumberActivity activity;

	PhoneNumberNextClickListener(PhoneNumberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PhoneNumber number = activity.phoneNumberView.getPhoneNumber();
		// A null number goes to the error dialog, so getNumber is only called on a real number.
		if (number == null) {
			activity.showErrorDialog(activity.getString(R.string.error_invalid_phone_number_format));
		} else {
			activity.showOkCancelDialog(activity.getString(R.string.phone_number_confirm_dialog_message, number.getNumber()));
		}
	}
}
