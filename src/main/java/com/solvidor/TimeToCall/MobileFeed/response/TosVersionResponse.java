package com.solvidor.TimeToCall.MobileFeed.response;

import com.solvidor.infrastructure.network.BaseResponse;

import org.json.JSONException;

/** The current terms of service version: {"version": "..."}. */
public class TosVersionResponse extends BaseResponse {

	private String version;

	public TosVersionResponse() {
		super("TosVersionResponse");
	}

	@Override
	public boolean parseOKResponseBody() {
		try {
			version = getJSON().getString("version");
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/** Null unless the reply was OK. */
	public String getVersion() {
		return version;
	}
}
