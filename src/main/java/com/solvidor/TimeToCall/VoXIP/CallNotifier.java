package com.solvidor.TimeToCall.VoXIP;

import android.content.Context;
import android.content.Intent;

import com.solvidor.TimeToCall.SolvidorMobile;
import com.solvidor.VOIPManagerAndroid.VoXIPService;

/**
 * Tells the call screens what happened to the calls, as "VoXIP_UI_Event" broadcasts: the extra
 * "event" names the change (one of the EVENT_ values), the other extras give its details.
 */
public final class CallNotifier {
	public static final String ACTION_CALL_EVENT = "VoXIP_UI_Event";
	public static final String EXTRA_EVENT = "event";
	/** The call is being set up; extras ringing, param. */
	public static final String EVENT_PROGRESS = "progress";
	/** The call connected; extras hasWaiting, wasRemoteHold. */
	public static final String EVENT_CONNECTED = "connected";
	/** The remote side confirmed the call, so DTMF can be sent. */
	public static final String EVENT_CONFIRMED = "confirmed";
	/** A side put a call on hold. */
	public static final String EVENT_HOLD = "hold";
	/** A call ended; extras endedByRemote, isActive, hasWaiting. */
	public static final String EVENT_IDLE = "idle";
	/** Headset or speaker changed; extras headset, speaker. */
	public static final String EVENT_AUDIO = "audio";
	/** The balance is about to run out. */
	public static final String EVENT_BALANCE = "balance";

	private CallNotifier() {
	}

	private static Intent event(String name) {
		Context context = SolvidorMobile.getInstance();
		return new Intent(ACTION_CALL_EVENT).setPackage(context.getPackageName()).putExtra(EXTRA_EVENT, name);
	}

	private static void send(Intent intent) {
		SolvidorMobile.getInstance().sendBroadcast(intent);
	}

	/** An incoming call alerts: the ringer starts and the screen is woken for it. */
	public static void handleAlertIncoming(boolean video, boolean waiting) {
		if (!waiting && VoXIPService.getVoxipAudioPlaying() != null) {
			VoXIPService.getVoxipAudioPlaying().StartIncomingAlertSound();
		}
		if (!waiting && VoXIPService.getVoxipDeviceInterface() != null) {
			VoXIPService.getVoxipDeviceInterface().acquireScreenWakeLockIfLocked(true);
		}
	}

	public static void handleRingtoneChange(String param) {
		send(event(EVENT_PROGRESS).putExtra("ringing", true).putExtra("param", param));
	}

	public static void handleInProgress(String param, boolean muted, boolean speaker) {
		send(event(EVENT_PROGRESS).putExtra("ringing", false).putExtra("param", param).putExtra("speaker", speaker));
	}

	public static void handleRinging(String param, boolean muted, boolean speaker) {
		send(event(EVENT_PROGRESS).putExtra("ringing", true).putExtra("param", param).putExtra("speaker", speaker));
	}

	/** The active call connected (voice mail included). */
	public static void handleConnected(String param, boolean muted, boolean hasWaitingCall, boolean wasOnHoldOnRemoteSide, boolean speaker) {
		send(event(EVENT_CONNECTED).putExtra("param", param).putExtra("hasWaiting", hasWaitingCall)
				.putExtra("wasRemoteHold", wasOnHoldOnRemoteSide).putExtra("speaker", speaker));
	}

	public static void handleConfirmed(boolean muted, boolean speaker) {
		send(event(EVENT_CONFIRMED).putExtra("speaker", speaker));
	}

	public static void handleRemoteHold() {
		send(event(EVENT_HOLD).putExtra("remote", true));
	}

	public static void handleOnHold(boolean hasWaitingCall, boolean isActiveCall, boolean activeRemoteHold) {
		send(event(EVENT_HOLD).putExtra("remote", false).putExtra("isActive", isActiveCall));
	}

	public static void handleCallIdle(boolean endedByRemote, boolean isActiveCall, boolean hasWaitingCall, boolean waitingCallOnHold) {
		send(event(EVENT_IDLE).putExtra("endedByRemote", endedByRemote).putExtra("isActive", isActiveCall)
				.putExtra("hasWaiting", hasWaitingCall));
	}

	public static void handleHeadset(boolean headset, boolean muted, boolean speaker) {
		send(event(EVENT_AUDIO).putExtra("headset", headset).putExtra("speaker", speaker));
	}

	public static void handleBalanceAlert() {
		send(event(EVENT_BALANCE));
	}
}
