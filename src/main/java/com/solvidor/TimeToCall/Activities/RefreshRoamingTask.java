/*
 * Sends a roaming status request in the background only when the account is registered, then
 * passes any JSON answer to RequestRoamingTask.handleResult on the main thread.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Context;
import android.os.AsyncTask;

import com.solvidor.TimeToCall.ARS.model.RoamingRegistrationResult;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.RoamingEnroller;
import com.solvidor.TimeToCall.SolvidorMobile;
import com.solvidor.account.AccountManager2;

import org.json.JSONObject;

/**
 * Reads the signed-in account's roaming status from the server and handles it as a roaming
 * request's answer.
 */
final class RefreshRoamingTask extends AsyncTask<Void, Void, JSONObject>
{
	private final AccountManager2 accountManager;
	private final Context context;

	RefreshRoamingTask(AccountManager2 accountManager, Pref pref)
	{
		this.accountManager = accountManager;
		// The application singleton, not an activity, is the context for both the post and the
		// result handling.
		this.context = SolvidorMobile.getInstance();
	}

	@Override
	protected JSONObject doInBackground(Void... params)
	{
		return accountManager.isRegistered() ? RoamingEnroller.post(context, "status", new JSONObject()) : null;
	}

	@Override
	protected void onPostExecute(JSONObject json)
	{
		// A null result, as from an unregistered account, leaves the stored roaming state
		// untouched.
		if (json != null)
		{
			RequestRoamingTask.handleResult(context, new RoamingRegistrationResult(json));
		}
	}
}
