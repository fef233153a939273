/*
 * Phone number entry screen with two paths. It continues sign-up when a credentials extra is
 * present, and it changes an existing number when credentials are absent and an old number is
 * given. A formatting text watcher keeps the Next button state current. After the user confirms,
 * onConfirmOk opens the verification screen. A RESULT_OK from that screen under request 2 or 5 is
 * passed back, and this screen closes.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.widget.Button;

import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.credentials.Credentials;
import com.solvidor.TimeToCall.credentials.CredentialsEventType;
import com.solvidor.TimeToCall.credentials.CredentialsResult;

/** Wifone specific */
public class PhoneNumberActivity extends WifoneFTFBaseActivity {
	/**
	 * The number currently on the account when changing it; null during sign-up, which disables
	 * the same-number check.
	 */
	private String oldPhoneNumber;
	PhoneInputHelper phoneNumberView;
	private Button nextButton;

	private PhoneNumberFormattingTextWatcher phoneNumberWatcher = new PhoneNumberTextWatcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_number_activity);
		// credentials is null when this screen only changes the number; onConfirmOk branches on
		// that.
		credentials = (Credentials) getIntent().getSerializableExtra("credentials");
		oldPhoneNumber = getIntent().getStringExtra("old_phone_number");

		phoneNumberView = new PhoneInputHelper(this, R.id.get_phone_number, R.id.phone_field, phoneNumberWatcher);
		nextButton = (Button) findViewById(R.id.getphone_next_btn);
		nextButton.setOnClickListener(new PhoneNumberNextClickListener(this));
	}

	/**
	 * Next stays disabled for invalid input and for a number equal to the old one. Example: with
	 * old number 5551234, typing 5551234 keeps Next disabled and typing 5551235 enables it.
	 */
	protected void updateNextButton() {
		if (phoneNumberView.isInvalid()) {
			nextButton.setEnabled(false);
		} else {
			if (oldPhoneNumber != null && phoneNumberView.getPhoneNumber() != null && oldPhoneNumber.equals(phoneNumberView.getPhoneNumber().getNumber())) {
				nextButton.setEnabled(false);
			} else {
				nextButton.setEnabled(true);
			}
		}
	}

	@Override
	protected void onConfirmOk() {
		if (credentials != null) {
			// The sign-up path passes the whole credentials object with request code 2; the
			// change-number path passes only the new number and uses request code 5.
			PhoneNumberVerificationActivity.start(this, credentials, 2);
		} else {
			Intent i = new Intent(this, PhoneNumberVerificationActivity.class);
			i.putExtra("new_phone_number", phoneNumberView.getPhoneNumber());
			startActivityForResult(i, 5);
		}
	}

	@Override
	protected void onConfirmCancel() {
		super.onConfirmCancel();
	}

	@Override
	public void onCredentialsResult(CredentialsEventType what, CredentialsResult error) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
		case 5:
			// Any other result code leaves this screen open, so the user can edit the number and
			// try again.
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
