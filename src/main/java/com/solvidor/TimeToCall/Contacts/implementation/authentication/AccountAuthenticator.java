/*
 * Answers the Android account framework for the app's account type. Adding an account is passed to
 * a SolvidorAccountManager built on the stored context, every feature query answers false, editing
 * properties and asking for a token throw, and the other credential calls return null.
 */
package com.solvidor.TimeToCall.Contacts.implementation.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/**
 * Authenticator of the app's Android account. Adding the account is SolvidorAccountManager's
 * work; the account has no tokens, features or properties of its own.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

	/**
	 * Kept so that each addAccount call can build a SolvidorAccountManager on it.
	 */
	private final Context context;

	public AccountAuthenticator(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
		// The Bundle comes straight from SolvidorAccountManager; the response, account type, token
		// type, features and options are not consulted.
		return new SolvidorAccountManager(context).addAccount();
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		// A caller asking to edit properties gets an UnsupportedOperationException rather than a
		// result.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		// This account has no tokens, so asking for one throws instead of returning a Bundle.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		Bundle result = new Bundle();
		// False whatever features are asked for, since the account declares none.
		result.putBoolean(android.accounts.AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}
}
