package com.solvidor.infrastructure.push;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.account.AccountManager2;
import com.solvidor.account.AccountRequest;
import com.solvidor.account.AccountResponse;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.BaseRequest;
import com.solvidor.infrastructure.network.HttpMethod;
import com.solvidor.infrastructure.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** Tells the account server where to push to: the device's registration id of a push channel. */
public class PushRegistrar {

	private static final PushRegistrar instance = new PushRegistrar();

	public static PushRegistrar getInstance() {
		return instance;
	}

	/** Sends the stored registration id for type; nothing when signed out or without an id. */
	public void update(PushType type) {
		String registrationId = Pref.getInstance().getGcmRegistrationId();
		if (!AccountManager2.getInstance().isRegistered() || StringUtils.isEmpty(registrationId)) {
			return;
		}
		JSONObject body = new JSONObject();
		try {
			body.put("registrationId", registrationId).put("type", type.name());
		} catch (JSONException e) {
			Logger.getInstance().logException(LogCategory.NETWORK, "PushRegistrar.update", e);
			return;
		}
		new AccountRequest("PushRegistrationRequest", HttpMethod.PUT, "3/push", body).executeAsync(new BaseRequest.Listener<AccountResponse>() {
			@Override
			public void onResponse(AccountResponse response) {
				Pref.getInstance().setGcmRegistrationIdPassedToServer(response.isOK());
			}
		});
	}
}
