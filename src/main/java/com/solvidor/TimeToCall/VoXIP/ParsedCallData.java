package com.solvidor.TimeToCall.VoXIP;

import com.solvidor.TimeToCall.calls.CallInfo;

import org.json.JSONObject;

/**
 * An engine event's data, read by VoXIPReceiverService.parseCallData.
 */
public class ParsedCallData {
	public String param;
	public JSONObject json;
	public String callId;
	/** The active or waiting call the event names, null for neither. */
	public CallInfo call;
	public boolean isActiveCall;
	public boolean isValid;
	public boolean isStateParam;
	public boolean hasWaitingCall;
}
