package com.solvidor.TimeToCall.credentials;

import com.solvidor.account.AccountManager2;
import com.solvidor.account.AccountRequest;
import com.solvidor.account.AccountResponse;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.BaseRequest;
import com.solvidor.infrastructure.network.HttpMethod;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Credentials requests to the account server (verify, upgrade, and the PIN and sign up requests
 * of VerificationManager). Each result goes to the registered listeners on the main thread.
 */
public class CredentialsManager {

	private static final CredentialsManager instance = new CredentialsManager();

	private final CopyOnWriteArrayList<CredentialsListener> listeners = new CopyOnWriteArrayList<CredentialsListener>();

	public static CredentialsManager getInstance() {
		return instance;
	}

	public boolean isLoggedIn() {
		return AccountManager2.getInstance().isRegistered();
	}

	public void addListener(CredentialsListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(CredentialsListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A signed-in account (one without an email yet) is upgraded with the credentials'
	 * email and password (UserUpgradeFinish). Otherwise the server checks that email and phone
	 * number are free and well formed for a new sign up (VerifyCredentialsFinished).
	 */
	public void verify(Credentials credentials) {
		try {
			JSONObject body = new JSONObject().put("email", credentials.getEmail()).put("password", credentials.getPassword());
			if (isLoggedIn()) {
				send(CredentialsEventType.UserUpgradeFinish, "UpgradeRequest", HttpMethod.POST, "3/upgrade", body);
			} else {
				body.put("phoneNumber", credentials.getPhoneNumber() == null ? null : credentials.getPhoneNumber().getNumber());
				send(CredentialsEventType.VerifyCredentialsFinished, "VerifyCredentialsRequest", HttpMethod.POST, "3/credentials/verify", body);
			}
		} catch (JSONException e) {
			notifyListeners(CredentialsEventType.VerifyCredentialsFinished, CredentialsResult.GeneralError);
		}
	}

	/**
	 * Sends a credentials request and reports it as event. The account that a sign up or an
	 * upgrade returns becomes the signed-in account; a verified PIN for a new number changes the
	 * signed-in account's number.
	 */
	public void send(final CredentialsEventType event, String name, HttpMethod method, String path, JSONObject body) {
		new AccountRequest(name, method, path, body).executeAsync(new BaseRequest.Listener<AccountResponse>() {
			@Override
			public void onResponse(AccountResponse response) {
				CredentialsResult result = response.isOK() ? CredentialsResult.NoError : CredentialsResult.fromCode(response.getError());
				if (response.isOK() && (event == CredentialsEventType.SignupFinished || event == CredentialsEventType.UserUpgradeFinish)) {
					AccountManager2.getInstance().setAccount(response.getData());
				} else if (response.isOK() && event == CredentialsEventType.PutPinFinished && isLoggedIn()) {
					AccountManager2.getInstance().setPhoneNumber(response.getData().optString("phoneNumber"));
				}
				notifyListeners(event, result);
			}
		});
	}

	public void notifyListeners(CredentialsEventType event, CredentialsResult result) {
		Logger.getInstance().info(LogCategory.ACCOUNT, "CredentialsManager " + event + " " + result);
		for (CredentialsListener listener : listeners) {
			listener.onCredentialsResult(event, result);
		}
	}
}
