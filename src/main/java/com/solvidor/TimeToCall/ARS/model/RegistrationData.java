package com.solvidor.TimeToCall.ARS.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Details of a roaming registration as the server returns them: the access number, the period
 * and the carrier codes that turn call forwarding on and off.
 */
public class RegistrationData
{
	public String accessNumber;
	public int durationDays;
	public int gracePeriodDays;
	/** Start of the period, in seconds since the epoch. */
	public long startSecond;
	public boolean activationAutomatic;
	public String activationDialingString;
	public String deactivationDialingString;
	/** JSON array text of the callback test numbers, or "" when the server sent none. */
	public String callbackTestNumbers;
	public String rateCost;

	public RegistrationData(JSONObject json)
	{
		accessNumber = json.optString("accessNumber", "");
		durationDays = json.optInt("durationDays", 0);
		gracePeriodDays = json.optInt("gracePeriodDays", 0);
		startSecond = json.optLong("startSecond", 0);
		activationAutomatic = json.optBoolean("activationAutomatic", false);
		activationDialingString = json.optString("activationDialingString", "");
		deactivationDialingString = json.optString("deactivationDialingString", "");
		JSONArray numbers = json.optJSONArray("callbackTestNumbers");
		callbackTestNumbers = (numbers == null || numbers.length() == 0) ? "" : numbers.toString();
		rateCost = json.optString("rateCost", "");
	}
}
