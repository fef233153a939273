package com.solvidor.account;

import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.BaseResponse;
import com.solvidor.infrastructure.network.HttpResponseCode;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON reply of an account request. */
public class AccountResponse extends BaseResponse {

	private JSONObject data = new JSONObject();

	public AccountResponse(String name) {
		super(name);
	}

	@Override
	public boolean parseOKResponseBody() {
		try {
			String body = getResponseBody();
			data = body.trim().length() == 0 ? new JSONObject() : new JSONObject(body);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/** Account replies hold tokens and passwords, so only the error code is logged. */
	@Override
	protected void logResponse(int responseCode) {
		Logger.getInstance().logResponse(getName(), responseCode, responseCode < 300 ? "" : getResponseBody());
	}

	/** The parsed body of an OK reply; empty otherwise. */
	public JSONObject getData() {
		return data;
	}

	public boolean isOK() {
		return getResponseCode() == HttpResponseCode.OK_200 || getResponseCode() == HttpResponseCode.OK_201;
	}

	/** Error code of a failed reply: "NetworkError" when no reply came, else the server's code (may be null). */
	public String getError() {
		return getResponseCode() == HttpResponseCode.Network_Error ? "NetworkError" : getErrorCode();
	}
}
