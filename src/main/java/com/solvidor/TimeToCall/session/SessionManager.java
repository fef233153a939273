package com.solvidor.TimeToCall.session;

import com.solvidor.TimeToCall.Contacts.implementation.authentication.SolvidorAccountManager;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.account.AccountManager2;

/** Clears what the signed-out account left on the device besides its account data. */
public class SessionManager {

	private static final SessionManager instance = new SessionManager();

	public static SessionManager getInstance() {
		return instance;
	}

	/** Removes the Android account and the contacts sync state, so the next account starts afresh. */
	public void clear() {
		new SolvidorAccountManager(AccountManager2.getInstance().getContext()).removeAccount();
		Pref.getInstance().setContactsStateHash(new byte[0]);
	}
}
