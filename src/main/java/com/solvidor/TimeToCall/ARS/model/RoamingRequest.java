package com.solvidor.TimeToCall.ARS.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the device tells the roaming server about itself when it registers for its roaming status.
 */
public class RoamingRequest
{
	public String imsi;

	public RoamingRequest(String imsi)
	{
		this.imsi = imsi;
	}

	public JSONObject toJson() throws JSONException
	{
		return new JSONObject().put("imsi", imsi);
	}
}
