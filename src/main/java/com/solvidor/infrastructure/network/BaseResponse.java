package com.solvidor.infrastructure.network;

import com.solvidor.infrastructure.logging.Logger;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply with a text (JSON) body. An OK reply that parseOKResponseBody rejects becomes Invalid_Response. */
public abstract class BaseResponse extends NetworkResponse {

	public BaseResponse(String name) {
		super(name);
	}

	/** Parses the body of a 2xx reply; false when it can't be read. */
	public abstract boolean parseOKResponseBody();

	public String getResponseBody() {
		return new String(getBodyBytes(), Charset.forName("UTF-8"));
	}

	public JSONObject getJSON() throws JSONException {
		return new JSONObject(getResponseBody());
	}

	/**
	 * Error code of an ARS error reply: the field that NetworkParam.ARS_ERROR_FIELD names, null
	 * when the body has none.
	 */
	public String getErrorCode() {
		String field = NetworkSettings.getInstance().get(NetworkParam.ARS_ERROR_FIELD);
		try {
			return field == null ? null : getJSON().optString(field, null);
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	protected void handleOKResponse(HttpResponseCode responseCode) {
		if (!parseOKResponseBody()) {
			setResponseCode(HttpResponseCode.Invalid_Response);
		}
	}

	@Override
	protected void logResponse(int responseCode) {
		Logger.getInstance().logResponse(getName(), responseCode, getResponseBody());
	}
}
