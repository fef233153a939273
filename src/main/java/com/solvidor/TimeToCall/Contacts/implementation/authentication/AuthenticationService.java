package com.solvidor.TimeToCall.Contacts.implementation.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that returns the IBinder of the account authenticator when the
 * system binds to it.
 */

public class AuthenticationService extends Service{

	public AuthenticationService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		IBinder ret = null;
		// A new authenticator is made on each bind, and the system gets its binder.
		AccountAuthenticator authenticator = new AccountAuthenticator(this);
		ret = authenticator.getIBinder();
		return ret;
	}
}
