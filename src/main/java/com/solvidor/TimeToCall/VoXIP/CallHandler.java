package com.solvidor.TimeToCall.VoXIP;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solvidor.TimeToCall.HoldReason;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.SolvidorMobile;
import com.solvidor.TimeToCall.TTCNotificationService;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.VOIPManagerAndroid.AndroidCameraSurface;
import com.solvidor.VOIPManagerAndroid.VideoSurface;
import com.solvidor.VOIPManagerAndroid.VoXIPDefaults;
import com.solvidor.VOIPManagerAndroid.VoXIPDefaultsInternal;
import com.solvidor.VOIPManagerAndroid.VoXIPService;
import com.solvidor.VOIPManagerAndroid.eVoXIPVersion;
import com.solvidor.VOIPManagerAndroid.eRejectReason;
import com.solvidor.account.AccountManager2;
import com.solvidor.api.account.SIPData;
import com.solvidor.infrastructure.config.RemoteConfig;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;

/**
 * The app's calls on the VoXIP engine (VoXIPService): starting the engine and its registration,
 * placing, answering, holding and ending calls, and the engine's media settings.
 */
public final class CallHandler {
	/** Broadcast by VoXIPReceiverService for every engine event (extras msg, data). */
	public static final String ACTION_ENGINE_EVENT = "Internal_VoXIP_Event";

	/** What the call screen listens to; InCall adds its own actions. */
	public static final IntentFilter intentFilter = newFilter(ACTION_ENGINE_EVENT, CallNotifier.ACTION_CALL_EVENT);
	/** What the incoming call and lock screens listen to. */
	public static final IntentFilter callEventsFilter = newFilter(ACTION_ENGINE_EVENT, CallNotifier.ACTION_CALL_EVENT);
	/** What the screen placing an outbound call listens to. */
	public static final IntentFilter outboundCallFilter = newFilter(ACTION_ENGINE_EVENT);

	private CallHandler() {
	}

	private static IntentFilter newFilter(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		return filter;
	}

	public static boolean isLibraryIntact() {
		return VoXIPService.CheckVoxipLibrary();
	}

	public static boolean isValid() {
		return isLibraryIntact();
	}

	/** The engine service runs once it has handled its start. */
	public static boolean isServiceRunning(Context context) {
		return VoXIPService.getVoxipAudioPlaying() != null;
	}

	/**
	 * Starts the engine service if it is not running, with its events reaching
	 * VoXIPReceiverService. A push call id makes the engine alert that call once it has registered.
	 */
	private static void startService(Context context, String pushCallId) {
		VoXIPReceiverService.start();
		if (isServiceRunning(context)) {
			return;
		}
		Intent intent = new Intent(context, VoXIPService.class);
		intent.putExtra(VoXIPDefaults.RingingResourcesLabel, R.raw.solvidor_round_9_notification_trk_02);
		intent.putExtra(VoXIPDefaults.RingingCallWaitingResourcesLabel, R.raw.solvidor_round_9_notification_trk_05b);
		intent.putExtra(VoXIPDefaults.AlertResourcesLabel, R.raw.jingle);
		intent.putExtra(VoXIPDefaults.AlertCallWaitingResourcesLabel, R.raw.solvidor_round_9_notification_trk_08);
		intent.putExtra(VoXIPDefaults.AlertNewCallWaitingResourcesLabel, R.raw.solvidor_round_9_notification_trk_08);
		intent.putExtra(VoXIPDefaults.BusyResourcesLabel, R.raw.user_not_available);
		intent.putExtra(VoXIPDefaults.EndCallLabel, R.raw.outgoing_text_3);
		intent.putExtra(VoXIPDefaults.HoldLabel, R.raw.solvidor_round_9_open_app_trk_04);
		intent.putExtra(VoXIPDefaults.BeginHoldLabel, R.raw.solvidor_round_9_open_app_trk_04);
		intent.putExtra(VoXIPDefaults.EndHoldLabel, R.raw.solvidor_round_9_open_app_trk_04);
		if (pushCallId != null) {
			intent.putExtra(VoXIPDefaults.CallFromPushLabel, true);
			intent.putExtra(VoXIPDefaults.CallIdLabel, pushCallId);
		}
		context.startService(intent);
	}

	/**
	 * Registers the engine with the account's SIP identity. The proxy server may carry a port
	 * ("host:port"); 5060 otherwise. Does nothing while signed out.
	 */
	static void register(Context context) {
		SIPData sip = AccountManager2.getInstance().getSipData();
		if (sip == null || sip.getSipProxyServer() == null) {
			Logger.getInstance().info(LogCategory.VoXIP, "CallHandler.register: no SIP account");
			return;
		}
		String server = sip.getSipProxyServer();
		String port = "5060";
		int colon = server.lastIndexOf(':');
		if (colon > 0) {
			port = server.substring(colon + 1);
			server = server.substring(0, colon);
		}
		VoXIPService.Register(context, server, port, sip.getUsername(), sip.getSipPassword());
	}

	/** Ends every call and stops the engine. */
	public static void shutdown(Context context) {
		CallInfo call = AppTracker.getInstance().activeCall;
		if (call != null && call.id != null) {
			VoXIPService.Hangup(context, call.id);
		}
		AppTracker.getInstance().clear();
		CallStatus.reset();
		if (isServiceRunning(context)) {
			VoXIPService.UnRegister(context);
			VoXIPService.Kill(context);
		}
		context.stopService(new Intent(context, VoXIPService.class));
	}

	/** A call push: the engine registers and then alerts the call callId. */
	public static void handleCallPush(Context context, String callId) {
		Logger.getInstance().info(LogCategory.VoXIP, "CallHandler.handleCallPush " + callId);
		if (isServiceRunning(context)) {
			// The running engine read its start extras already: it takes the push call as it
			// registers again.
			VoXIPDefaultsInternal.callFromPush = true;
			VoXIPDefaultsInternal.pushCallId = callId;
			VoXIPService.ReRegister(context);
		} else {
			startService(context, callId);
		}
	}

	/** Starts the engine ahead of a call. */
	public static void prepareCall(Context context, String number) {
		startService(context, null);
	}

	/** Brings the engine back after a call screen returns. */
	public static void resume(Context context) {
		startService(context, null);
	}

	/**
	 * False while another call is up: a new outbound call must wait for it to end.
	 */
	public static boolean canStartOutboundCall(Context context) {
		if (AppTracker.getInstance().activeCall != null) {
			Logger.getInstance().info(LogCategory.CALLS, "CallHandler.canStartOutboundCall: a call is already up");
			return false;
		}
		return isLibraryIntact();
	}

	/**
	 * Places a call to number. The active call, if it has no id yet, takes the engine's id.
	 * Returns the engine's call id ("" for an empty number).
	 */
	public static String startCall(Context context, String number, boolean video) {
		startService(context, null);
		String callId = VoXIPService.MakeCall(context, number, video);
		CallInfo call = AppTracker.getInstance().activeCall;
		if (call != null && call.id == null) {
			call.id = callId;
		}
		return callId;
	}

	/** The call screen is in front: the engine's call audio and locks follow it. */
	public static void startCall(Context context) {
		VoXIPService.InCallAppToForeground(context);
	}

	/** The call screen has left the front. */
	public static void stopCall(Context context) {
		VoXIPService.InCallAppToBackground(context);
	}

	/** Cancels a call that is being placed. */
	public static void cancelCall(Context context, String callId) {
		CallInfo call = AppTracker.getInstance().activeCall;
		if (call != null && callId.equals(call.id)) {
			call.isCancelled = true;
		}
		VoXIPService.Hangup(context, callId);
	}

	/**
	 * Gives the active call the audio: it is taken off local hold while a second call is held.
	 */
	public static void resumeCall(Context context) {
		AppTracker tracker = AppTracker.getInstance();
		if (tracker.activeCall == null || tracker.activeCall.id == null) {
			return;
		}
		if (tracker.waitingCall != null && tracker.waitingCall.isConnected()) {
			if (!tracker.waitingCall.localHold) {
				setLocalHold(context, tracker.waitingCall.id, true);
			}
			if (tracker.activeCall.localHold) {
				setLocalHold(context, tracker.activeCall.id, false);
			}
		}
		VoXIPService.MoveCallToUIFront(context, tracker.activeCall.id, true);
	}

	public static void hangup(Context context, String callId) {
		VoXIPService.Hangup(context, callId);
	}

	/** Ends the in-call state of the service once the call screen is gone. */
	public static void clearCall(Context context) {
		removeInCallService(context);
		if (AppTracker.getInstance().activeCall == null) {
			CallStatus.setInProgress(false);
		}
	}

	/** Rejects an alerting call; a second call is refused as busy. */
	public static void rejectCall(Context context, String callId) {
		CallInfo active = AppTracker.getInstance().activeCall;
		boolean busy = active != null && active.isConnected() && !callId.equals(active.id);
		VoXIPService.Reject(context, callId, busy ? eRejectReason.Busy : eRejectReason.Declined);
	}

	/** Takes a call off hold in the engine; withAudio also moves the call's audio to the front. */
	public static void unhold(Context context, String callId, boolean withAudio) {
		VoXIPService.Hold(context, callId, false);
		if (withAudio) {
			VoXIPService.MoveCallToUIFront(context, callId, true);
		}
	}

	/** The user's hold on a call. */
	public static void setLocalHold(Context context, String callId, boolean hold) {
		CallInfo call = findCall(callId);
		if (call != null) {
			call.localHold = hold;
			call.holdReason = hold ? HoldReason.User : HoldReason.Unknown;
		}
		VoXIPService.Hold(context, callId, hold);
	}

	private static CallInfo findCall(String callId) {
		AppTracker tracker = AppTracker.getInstance();
		if (tracker.activeCall != null && callId != null && callId.equals(tracker.activeCall.id)) {
			return tracker.activeCall;
		}
		if (tracker.waitingCall != null && callId != null && callId.equals(tracker.waitingCall.id)) {
			return tracker.waitingCall;
		}
		return null;
	}

	/**
	 * The last call has ended: it goes into the recent calls, an unanswered incoming call that
	 * was not rejected here counts as missed, and the call state is cleared.
	 */
	public static void onCallEnded() {
		CallInfo call = AppTracker.getInstance().activeCall;
		Context context = SolvidorMobile.getInstance();
		if (call != null) {
			call.stopTimer();
			AppTracker.getInstance().addRecentCall(call);
			if (call.alertingIncoming && !call.answered && !call.isCancelled) {
				AppTracker.getInstance().addMissedCall();
				TTCNotificationService.notifyMissedCall(context, call.threadId);
			}
		}
		AppTracker.getInstance().clear();
		CallStatus.setInProgress(false);
		if (isServiceRunning(context)) {
			VoXIPService.releaseIncallLocksAndListeners();
		}
	}

	public static boolean isSpeakerOn() {
		return VoXIPService.getVoxipAudioPlaying() != null && VoXIPService.getVoxipAudioPlaying().isSpeakerphoneOn();
	}

	public static boolean isVideoSupported() {
		return VoXIPService.isDeviceVideoSupported(SolvidorMobile.getInstance());
	}

	/** The call screen's video views; both null when the screen goes. */
	public static void setVideoSurfaces(Context context, VideoSurface remote, AndroidCameraSurface local) {
		CallInfo call = AppTracker.getInstance().activeCall;
		if (remote != null && local != null && call != null && call.video) {
			VoXIPService.SetVideoEnvironmentParams(context, remote, local, call.alertingIncoming);
		}
	}

	/** A call screen shows, perhaps over the lock screen: the screen stays on. */
	public static void onScreenResumed(Context context) {
		if (VoXIPService.getVoxipDeviceInterface() != null) {
			VoXIPService.getVoxipDeviceInterface().acquireScreenWakeLockIfLocked(true);
		}
	}

	/** The size the local video is shown at. */
	public static void setScreenSize(int width, int height) {
		VoXIPService.setLocalVideoViewSize(width, height);
	}

	public static void setDevMode(boolean enabled) {
		VoXIPService.setDeveloperModeEnabled(enabled);
	}

	/** The engine's background registration, as remote config sets it. */
	public static BackgroundRegStatus getBackgroundRegStatus(Context context) {
		return new BackgroundRegStatus(RemoteConfig.getInstance().getSettings().getBoolean("BACKGROUND_REGISTRATION_SUPPRESS_ARS", false));
	}

	/** The engine service leaves the foreground: the app's own notification stands for the call. */
	public static void removeInCallService(Context context) {
		context.sendBroadcast(new Intent(VoXIPDefaults.getIntentAction(eVoXIPVersion.eVoXIPIntentActions.VoXIP_STOP_FOREGROUND))
				.setPackage(context.getPackageName()));
	}

	public static void setVideoFileToSend(String path) {
		VoXIPService.SetVideoFileNameToSend(path);
	}

	public static void setAudioFileToSend(String path) {
		VoXIPService.SetAudioFileNameToSend(path);
	}

	public static void setRecordedVideoFile(String path) {
		VoXIPService.SetVideoFileNameForRecording(path);
	}

	public static void setRecordedAudioFile(String path) {
		VoXIPService.SetAudioFileNameForRecording(path);
	}

	public static void setPlayVideoFromFile(boolean enabled) {
		VoXIPService.SetPlayVideoFromFileModeEnabled(enabled);
	}

	public static void setPlayAudioFromFile(boolean enabled) {
		VoXIPService.SetPlayAudioFromFileModeEnabled(enabled);
	}

	public static void setRecordVideoToFile(boolean enabled) {
		VoXIPService.SetRecordVideoToFileModeEnabled(enabled);
	}

	public static void setRecordAudioToFile(boolean enabled) {
		VoXIPService.SetRecordAudioToFileModeEnabled(enabled);
	}
}
