package com.solvidor.TimeToCall.Activities;

import android.os.Bundle;

/**
 * Sign-in result of FacebookManager: a session is saved and handed to the screen, an error shows
 * the auth-failed dialog, a cancel closes the screen.
 */
class FacebookAuthListener implements com.b.a.d {
	private final FacebookManager activity;

	FacebookAuthListener(FacebookManager activity) {
		this.activity = activity;
	}

	@Override
	public void a(Bundle values) {
		activity.saveCredentials();
		activity.onFacebookReady();
	}

	@Override
	public void a(com.b.a.e error) {
		activity.showDialog(1);
	}

	@Override
	public void a(com.b.a.a error) {
		activity.showDialog(1);
	}

	@Override
	public void a() {
		activity.finish();
	}
}
