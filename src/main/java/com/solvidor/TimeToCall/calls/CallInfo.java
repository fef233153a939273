package com.solvidor.TimeToCall.calls;

import com.solvidor.TimeToCall.CallQuality;
import com.solvidor.TimeToCall.HoldReason;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.messaging.MissedCallType;

/**
 * One call the engine handles, and what the app knows about it. The engine names the call by
 * id (the "CID" of its events).
 */
public class CallInfo {
	public String id;
	/** The remote party's number as dialled or reported by the engine. */
	public String number;
	/** The remote party's name; the number when no name is known. */
	public String name;
	/** Conversation id with the remote party (its app id); null for an off-net call. */
	public String threadId;
	/** Contacts lookup key or contact URI of the remote party, null when not a contact. */
	public String contactUri;
	public MissedCallType callType;
	public boolean video;
	public boolean onNet;
	/** Same as onNet. */
	public boolean isOnnet;
	public boolean roaming;
	/** 0 for a call the user pays per minute. */
	public int billed = 0;
	/** True for an incoming call, from the moment it alerts. */
	public boolean alertingIncoming;
	public boolean answered;
	public boolean isCancelled;
	public boolean hangingUp;
	/** Header clicks are refused while the call is locked. */
	public boolean locked;
	/** Messages with the remote party are synced after the call (on-net calls). */
	public boolean syncMessages;

	public boolean muted;
	/** Same as muted. */
	public boolean isMuted;
	/** The user put the call on hold. */
	public boolean localHold;
	/** The engine reports the call as held on this side. */
	public boolean onHold;
	public boolean remoteHold;
	public boolean onHoldGsm;
	public boolean resumeAfterGsm;
	public boolean wasOnHold;
	public HoldReason holdReason = HoldReason.Unknown;

	public boolean supportsDtmf;
	public boolean dtmfReady;
	/** 0 until the remote side has confirmed the call, so on-net DTMF can be sent. */
	public int dtmfState;
	public boolean videoButtonEnabled;

	public CallQuality quality;
	public int qualityCount;
	public int qualitySum;

	/** -1: the call has no timer. */
	public int timerId = -1;
	/** When the call began (was placed or alerted). */
	public final long createdTime = System.currentTimeMillis();
	/** When the call connected, 0 before. */
	public long startTime;
	/** When the call ended, 0 before. */
	public long endTime;

	/** A call this side places; id is set once the engine has it. */
	public static CallInfo outgoing(String number, String name, boolean onNet, boolean video) {
		CallInfo call = new CallInfo();
		call.setRemote(number, name);
		call.setNet(onNet, false);
		call.video = video;
		call.syncMessages = onNet;
		call.supportsDtmf = true;
		if (onNet) {
			call.callType = video ? MissedCallType.Outgoing_Onnet_Video : MissedCallType.Outgoing_Onnet;
		} else {
			call.callType = MissedCallType.Outgoing_Offnet;
		}
		return call;
	}

	/** A call the engine alerts. */
	public static CallInfo incoming(String id, String number, String name, MissedCallType type) {
		CallInfo call = new CallInfo();
		call.id = id;
		call.setRemote(number, name);
		call.callType = type;
		call.alertingIncoming = true;
		call.video = type == MissedCallType.Incoming_Onnet_Video;
		call.setNet(type != MissedCallType.Incoming_Offnet && type != MissedCallType.Incoming_Roaming,
				type == MissedCallType.Incoming_Roaming);
		call.syncMessages = call.onNet;
		call.supportsDtmf = true;
		return call;
	}

	private void setRemote(String number, String name) {
		this.number = number == null ? "" : number;
		this.name = name == null || name.length() == 0 ? this.number : name;
	}

	private void setNet(boolean onNet, boolean roaming) {
		this.onNet = onNet;
		this.isOnnet = onNet;
		this.roaming = roaming;
		// Only the remote party of an on-net call is an app user.
		this.threadId = onNet ? this.number : null;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
		this.isMuted = muted;
	}

	public boolean isConnected() {
		return startTime != 0;
	}

	/** Takes the call out of set-up: from now on it counts as connected. */
	public void release() {
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
	}

	/** The call has ended: its length is fixed from now. */
	public void stopTimer() {
		if (endTime == 0) {
			endTime = System.currentTimeMillis();
		}
	}

	public long getCallLengthInSeconds() {
		if (startTime == 0) {
			return 0;
		}
		return ((endTime != 0 ? endTime : System.currentTimeMillis()) - startTime) / 1000;
	}

	public String getDisplayName() {
		return name != null && name.length() > 0 ? name : number;
	}

	public void logState(String where) {
		Logger.getInstance().debug(LogCategory.CALLS, "%s: call[%s] type=%s connected=%b muted=%b localHold=%b onHold=%b remoteHold=%b",
				where, id, callType, isConnected(), muted, localHold, onHold, remoteHold);
	}
}
