package com.solvidor.account;

import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.BaseRequest;
import com.solvidor.infrastructure.network.HttpMethod;
import com.solvidor.infrastructure.network.ServerConfig;
import com.solvidor.infrastructure.network.ServerUrl;

import org.json.JSONObject;

/**
 * A request to the account server (ARS) at path, with a JSON body. When signed in, the account's
 * auth token goes in the Authorization header.
 */
public class AccountRequest extends BaseRequest<AccountResponse> {

	private final String path;

	public AccountRequest(String name, HttpMethod method, String path, JSONObject body) {
		super(name, method, AccountManager2.getInstance().getAuthToken());
		this.path = path;
		setRequestBaseURL(ServerConfig.getInstance().getUrl(ServerUrl.ARS_SERVER_URL) + path);
		if (body != null) {
			setBody(body.toString());
		}
	}

	/** The body holds passwords and PINs, so only the path is logged. */
	@Override
	protected void logRequest() {
		Logger.getInstance().info(LogCategory.NETWORK, getName() + " " + path);
	}

	@Override
	protected AccountResponse createResponseObject() {
		return new AccountResponse(getName());
	}
}
