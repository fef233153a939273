/*
 * Handles clicks on InCall's call controls by view id, acting on AppTracker's active call through
 * VoXIPService or CallHandler and then refreshing InCall's buttons. Clicks are ignored while there
 * is no active call. Hold-type buttons swap calls when a connected second call exists, and setHold
 * locks the call with a pending action until the engine answers.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.TimeToCall.calls.VideoMode;
import com.solvidor.VOIPManagerAndroid.VoXIPService;

/**
 * InCall's call controls: mute, hold and swap, keypad (or video on/off), audio routes, camera,
 * end call, and the video area that shows or hides the controls.
 */
class ControlClickListener implements View.OnClickListener {
	/** InCall's DIALOG_ENABLE_BLUETOOTH. */
	private static final int DIALOG_ENABLE_BLUETOOTH = 7;
	private final InCall activity;

	ControlClickListener(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppTracker tracker = AppTracker.getInstance();
		CallInfo call = tracker.activeCall;
		if (call == null) {
			return;
		}
		// With a connected waiting call, the hold button and both remote headers swap calls
		// instead of holding.
		boolean hasConnectedWaiting = tracker.waitingCall != null && tracker.waitingCall.isConnected();
		switch (v.getId()) {
			case R.id.in_call_tv_mute:
				call.setMuted(!call.muted);
				VoXIPService.SetMute(activity, call.id);
				activity.refreshDialpadButtons(false);
				break;
			case R.id.in_call_tv_hold:
			case R.id.in_call_remote_1:
			case R.id.in_call_remote_2:
				// Without one, the remote headers do nothing and only the hold button toggles
				// local hold.
				if (hasConnectedWaiting) {
					activity.switchCalls();
				} else if (v.getId() == R.id.in_call_tv_hold) {
					setHold(call, !call.localHold);
				}
				break;
			case R.id.in_call_local_hold:
				setHold(call, false);
				break;
			case R.id.in_call_tv_keypad:
				if (activity.canUseKeypad()) {
					activity.toggleKeypad(false);
				} else {
					// When the keypad can't be used this button toggles sending video: a call now
					// sending gives send false and videoMode receiving.
					boolean send = !InCall.canSendVideo(activity);
					VoXIPService.VideoChange(activity, call.id, send, activity.videoSurface);
					activity.videoMode = send ? VideoMode.both : VideoMode.receiving;
					activity.refreshDialpadButtons(false);
				}
				break;
			case R.id.in_call_tv_media:
				activity.toggleMedia(false);
				break;
			case R.id.in_call_btn_end:
				activity.hangupCall();
				break;
			case R.id.in_call_media_speaker:
				VoXIPService.RouteAudioThruSpeaker(activity);
				activity.toggleMedia(false);
				break;
			case R.id.in_call_media_earpiece:
				VoXIPService.RouteAudioThruEarpiece(activity);
				activity.toggleMedia(false);
				break;
			case R.id.in_call_media_bluetooth:
				// Bluetooth that is off asks to enable it first; a null adapter routes straight to
				// Bluetooth.
				if (activity.bluetoothAdapter != null && !activity.bluetoothAdapter.isEnabled()) {
					activity.showDialog(DIALOG_ENABLE_BLUETOOTH);
				} else {
					VoXIPService.RouteAudioThruBluetooth(activity);
					activity.toggleMedia(false);
				}
				break;
			case R.id.in_call_video_cam_switch:
				// The flag flips on each tap and is passed to the engine to pick the camera.
				activity.cameraSwitching = !activity.cameraSwitching;
				VoXIPService.ChangeCamera(activity, call.id, activity.cameraSwitching);
				break;
			case R.id.in_call_video_surface_container:
				// Tapping the video area toggles the headers only in a video call; showing them
				// again schedules the return to full screen.
				if (call.video) {
					activity.remoteHeaderHidden = !activity.remoteHeaderHidden;
					activity.refreshDialpadButtons(true);
					InCall.refreshRemoteHeaders(activity, "videoTap");
					if (!activity.remoteHeaderHidden) {
						activity.scheduleAutoFullScreen();
					}
				}
				break;
			default:
				break;
		}
	}

	/** The call is locked until the engine reports the new hold state. */
	private void setHold(CallInfo call, boolean hold) {
		// pendingAction records which answer is awaited, and the call is locked before the request
		// is sent.
		activity.pendingAction = hold ? PendingCallAction.Hold : PendingCallAction.Resume;
		call.locked = true;
		CallHandler.setLocalHold(activity, call.id, hold);
		activity.refreshDialpadButtons(false);
	}
}
