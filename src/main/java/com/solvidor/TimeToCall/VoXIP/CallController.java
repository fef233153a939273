package com.solvidor.TimeToCall.VoXIP;

import android.app.Activity;

import com.solvidor.TimeToCall.Activities.InCall;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.VOIPManagerAndroid.VoXIPService;

/**
 * Answers or rejects the alerting call.
 */
public final class CallController {

	private CallController() {
	}

	/** The alerting call no longer alerts: its ringing stops. */
	public static void endIncoming() {
		AppTracker.getInstance().setIncoming(null);
		if (VoXIPService.getVoxipAudioPlaying() != null && VoXIPService.getVoxipAudioPlaying().isIncomingAlertSoundPlaying()) {
			VoXIPService.getVoxipAudioPlaying().StopIncomingAlertSound();
		}
	}

	/** Answers the alerting call, with video if asked and the call has it, and opens the call screen. */
	public static void answer(Activity activity, boolean video) {
		CallInfo call = AppTracker.getInstance().activeCall;
		if (call == null) {
			return;
		}
		call.answered = true;
		call.video = call.video && video;
		endIncoming();
		if (call.video) {
			VoXIPService.AnswerVideo(activity, call.id);
		} else {
			VoXIPService.Answer(activity, call.id);
		}
		InCall.start(activity);
	}

	public static void reject(Activity activity) {
		CallInfo call = AppTracker.getInstance().activeCall;
		if (call != null) {
			call.isCancelled = true;
			CallHandler.rejectCall(activity, call.id);
		}
		endIncoming();
	}
}
