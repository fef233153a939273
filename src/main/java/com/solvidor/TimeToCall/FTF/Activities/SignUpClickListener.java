package com.solvidor.TimeToCall.FTF.Activities;

import android.view.View;

import com.solvidor.TimeToCall.credentials.Credentials;

/**
 * The form's next button: with matching passwords (and, on sign up, a valid phone number) the
 * credentials are taken from the form and go on once the terms of service version is confirmed.
 */
class SignUpClickListener implements View.OnClickListener {

	private final FTFCredentialsFormActivity activity;

	SignUpClickListener(FTFCredentialsFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.passwordsMatch()) {
			activity.credentials = new Credentials(activity.emailField.getText().toString().trim(),
					activity.passwordField.getText().toString(), activity.phoneNumber);
			activity.tosCheckPending = true;
			activity.checkTosVersion();
		}
	}
}
