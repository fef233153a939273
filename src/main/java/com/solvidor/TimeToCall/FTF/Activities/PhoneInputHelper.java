package com.solvidor.TimeToCall.FTF.Activities;

import android.app.Activity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.widget.EditText;

import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.credentials.PhoneNumber;
import com.solvidor.TimeToCall.verification.VerificationManager;

/**
 * The phone number field of a form (the phone_number field inside the view inputId of the view
 * layoutId), formatted as typed and read in E.164 for the device's country.
 */
class PhoneInputHelper {

	private final EditText field;

	PhoneInputHelper(Activity activity, int layoutId, int inputId, PhoneNumberFormattingTextWatcher watcher) {
		field = (EditText) activity.findViewById(layoutId).findViewById(inputId).findViewById(R.id.phone_number);
		field.addTextChangedListener(watcher);
	}

	boolean isEmpty() {
		return field.getText().toString().trim().length() == 0;
	}

	boolean isInvalid() {
		return getPhoneNumber() == null;
	}

	/** Null when the text is no phone number of the device's country (or in international form). */
	PhoneNumber getPhoneNumber() {
		String text = field.getText().toString().trim();
		if (text.length() == 0) {
			return null;
		}
		String e164 = PhoneNumberUtils.formatNumberToE164(text, VerificationManager.getInstance().getCountry());
		return e164 == null ? null : new PhoneNumber(e164);
	}
}
