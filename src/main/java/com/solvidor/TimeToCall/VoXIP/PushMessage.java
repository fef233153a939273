package com.solvidor.TimeToCall.VoXIP;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A "notify" push's payload: JSON with "type" and, for a call, its engine call id "CID" and the
 * caller's "Number" and "Name", e.g. {"type":"ocall","CID":"8a3c...","Number":"+15551234567"}.
 * A "vcall" is a video call.
 */
public class PushMessage {
	/** Callers of the pushed calls, by call id: {number, name, push type}. */
	private static final Map<String, String[]> callers = new HashMap<String, String[]>();

	/** Null when the payload is not JSON or has no type; UnKnown for a type this app lacks. */
	public PushType type;
	public String callId;

	public PushMessage(String payload) {
		if (payload == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(payload);
			if (!json.has("type")) {
				return;
			}
			type = typeOf(json.getString("type"));
			callId = json.optString("CID", null);
			if (callId != null && json.has("Number")) {
				synchronized (callers) {
					callers.put(callId, new String[] {json.optString("Number"), json.optString("Name", ""), type.name()});
				}
			}
		} catch (JSONException e) {
			type = null;
		}
	}

	private static PushType typeOf(String name) {
		String key = name.toLowerCase();
		if (key.equals("sms") || key.equals("message")) {
			return PushType.SMS;
		} else if (key.equals("missedcall")) {
			return PushType.MissedCall;
		} else if (key.equals("newcontact")) {
			return PushType.NewContact;
		} else if (key.equals("ocall")) {
			return PushType.Ocall;
		} else if (key.equals("vcall")) {
			return PushType.Vcall;
		} else if (key.equals("rcall")) {
			return PushType.Rcall;
		} else if (key.equals("dcall")) {
			return PushType.Dcall;
		} else if (key.equals("call")) {
			return PushType.IncomingCall;
		}
		return PushType.UnKnown;
	}

	/** The caller a push named for the call callId, or null. */
	public static String[] callerOf(String callId) {
		synchronized (callers) {
			return callers.get(callId);
		}
	}
}
