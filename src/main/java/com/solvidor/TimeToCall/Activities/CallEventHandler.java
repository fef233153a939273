/*
 * Receives call events for InCall and turns them into changes of its screen: on each event it
 * reads the current call from the AppTracker singleton, then updates the headers, dialpad buttons
 * and audio route buttons, or opens dialogs and follow-up activities after a call ends. onIdle
 * posts InCall's delayedFinishRunnable to close the screen, and onCallEndedUI removes it for most
 * end events; removeCallbacks only cancels a finish already posted, so the order of these two
 * events decides whether the screen still closes.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.widget.Toast;

import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.TimeToCall.VoXIP.CallEndedAction;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.TimeToCall.calls.VideoMode;
import com.solvidor.VOIPManagerAndroid.VoXIPAudioPlayingInterface;
import com.solvidor.VOIPManagerAndroid.VoXIPService;
import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.messaging.MediaStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * InCall's answers to what happens to its calls.
 */
class CallEventHandler implements CallEventListener {
	// InCall's dialog ids and request codes
	private static final int DIALOG_NO_BALANCE = 2;
	private static final int DIALOG_CALL_DEST = 5;
	private static final int DIALOG_CALL_DEST_VDV = 6;
	private static final int DIALOG_INVITE = 10;
	static final int DIALOG_INCOMING_CALL = 13;
	/**
	 * Visible in the package because AnswerHoldListener also removes this dialog when it answers
	 * the second call.
	 */
	static final int DIALOG_INCOMING_CALL_2 = 14;
	private static final int REQUEST_AUDIO = 0;
	/** Its result closes the screen. */
	private static final int REQUEST_VIDEO = 1;
	/** How long an ended call's screen stays when nothing else follows. */
	static final int FINISH_DELAY = 2000;

	private final InCall activity;

	CallEventHandler(InCall activity) {
		this.activity = activity;
	}

	private static CallInfo activeCall() {
		return AppTracker.getInstance().activeCall;
	}

	/**
	 * Redraws the dialpad buttons and the remote headers; the caption names the event that asked
	 * for the redraw.
	 */
	private void refresh(String caption) {
		activity.refreshDialpadButtons(false);
		InCall.refreshRemoteHeaders(activity, caption);
	}

	@Override
	public void onProgress(boolean ringing, String param) {
		CallInfo call = activeCall();
		// Ringing is shown only before the call connects, so a late progress event does not
		// overwrite a connected call's header.
		if (call != null && !call.isConnected() && ringing) {
			activity.remoteHeader1.setStatus(activity.getString(R.string.incall_status_ringing));
		}
	}

	@Override
	public void onConnected(boolean hasWaiting) {
		CallInfo call = activeCall();
		if (call == null) {
			return;
		}
		// A video call starts in VideoMode.both and an audio call in unknown, before
		// InCall.onConnectEvent handles the connected call.
		activity.videoMode = call.video ? VideoMode.both : VideoMode.unknown;
		InCall.onConnectEvent(activity, call, true);
	}

	@Override
	public void onConfirmed() {
		CallInfo call = activeCall();
		if (call != null) {
			call.dtmfState = 1;
			call.dtmfReady = true;
			activity.refreshDialpadButtons(false);
		}
	}

	@Override
	public void onHold(boolean remote) {
		activity.pendingAction = null;
		if (activeCall() != null) {
			activeCall().locked = false;
		}
		refresh("onHold");
	}

	/** The active call ended with no other call: the screen closes soon unless told otherwise. */
	@Override
	public void onIdle(boolean endedByRemote, boolean isActive, boolean hasWaiting) {
		// Only when the ended call was the active one and no call waits; ending a held or waiting
		// call just redraws the screen.
		if (isActive && !hasWaiting) {
			activity.remoteHeader1.setStatus(activity.getString(R.string.incall_status_ended));
			activity.handler.postDelayed(activity.delayedFinishRunnable, FINISH_DELAY);
		} else {
			refresh("onIdle");
		}
	}

	@Override
	public void onAudioChanged(boolean speaker) {
		VoXIPAudioPlayingInterface audio = VoXIPService.getVoxipAudioPlaying();
		// Bluetooth is read from the audio player's route, not from the event, and counts as off
		// when there is no player.
		boolean bluetooth = audio != null && audio.getAudioRoute() == VoXIPAudioPlayingInterface.AUDIO_ROUTE_BLUETOOTH;
		activity.speakerButton.setSelected(speaker);
		activity.bluetoothButton.setSelected(bluetooth);
		activity.earpieceButton.setSelected(!speaker && !bluetooth);
	}

	@Override
	public void onBalanceAlert() {
		Toast.makeText(activity, R.string.incall_balance_alert, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCallEndedUI(CallEndedAction event, String callId) {
		if (event == null) {
			return;
		}
		// Falls back to AppTracker.lastCall when no call is active, so follow-up steps still have
		// the ended call's number, name and video flag; both may be null, hence the checks below.
		CallInfo call = activeCall() != null ? activeCall() : AppTracker.getInstance().lastCall;
		if (event != CallEndedAction.SwitchCall && event != CallEndedAction.WaitingCallEnded && event != CallEndedAction.RetryOnNetCall) {
			// Another step follows the call, so the screen does not close by itself.
			activity.handler.removeCallbacks(activity.delayedFinishRunnable);
		}
		switch (event) {
			case EndCallUI:
			case StartSurvey:
				InCall.finishActiveCall(activity);
				break;
			case SwitchCall:
			case WaitingCallEnded:
				activity.removeDialog(DIALOG_INCOMING_CALL_2);
				refresh(event.name());
				break;
			case VideoMessage:
				// The video recorder is used for video calls or after the voicemail button was
				// pressed; otherwise the audio recorder records into a new m4a file from
				// MediaStorage, with from_call set.
				if (call != null && (call.video || activity.voicemailPressed)) {
					activity.startVideoMail(true);
				} else {
					activity.startActivityForResult(new Intent(activity, AudioRecorderActivity.class).putExtra("from_call", true)
							.putExtra("file_path", MediaStorage.newFile("m4a").getAbsolutePath()), REQUEST_AUDIO);
				}
				break;
			case DestinationNotAvailable:
				activity.showDialog(call != null && call.video ? DIALOG_CALL_DEST_VDV : DIALOG_CALL_DEST);
				break;
			case CheckInvite:
				activity.showDialog(DIALOG_INVITE);
				break;
			case NoBalance:
				activity.showDialog(DIALOG_NO_BALANCE);
				break;
			case OffnetPoorCoverage:
			case OffnetPoorCoverageWithResult:
				if (call != null) {
					// OffnetPoorCoverage opens CallInitActivity in Suggest mode and the WithResult
					// variant in PoorCoverage mode; both use REQUEST_VIDEO.
					CallInitActivity.launch(activity, call.number, call.name,
							event == CallEndedAction.OffnetPoorCoverage ? CallMode.Suggest : CallMode.PoorCoverage, REQUEST_VIDEO);
				}
				break;
			case RetryOnNetCall:
				if (call != null) {
					// RetryCall gets the opposite of the call's onNet flag, together with its
					// contact details and video flag.
					RetryCall.launch(activity, !call.onNet, call.name, call.number, call.threadId, call.contactUri, call.video);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onWaitingCall() {
		// The dialog is removed before it is shown so that it is built again for the new waiting
		// call instead of reused.
		refresh("onWaitingCall");
		activity.removeDialog(DIALOG_INCOMING_CALL_2);
		activity.showDialog(DIALOG_INCOMING_CALL_2);
	}

	/**
	 * A quality report (data with "Jitter") for the active call is shown; a change of audio route
	 * or of mute updates its buttons.
	 */
	@Override
	public void onEngineEvent(int msg, String data) {
		CallInfo call = activeCall();
		if (call == null) {
			return;
		}
		// Route events are answered from CallHandler's current speaker state, not from the event's
		// data.
		if (msg == eVoipState.CallState_SpeakerOn.getCode() || msg == eVoipState.CallState_EarpieceOn.getCode()
				|| msg == eVoipState.CallState_BluetoothOn.getCode() || msg == eVoipState.CallState_BluetoothOff.getCode()) {
			onAudioChanged(CallHandler.isSpeakerOn());
			return;
		}
		if (msg == eVoipState.CallState_MuteOn.getCode() || msg == eVoipState.CallState_MuteOff.getCode()) {
			call.setMuted(msg == eVoipState.CallState_MuteOn.getCode());
			activity.refreshDialpadButtons(false);
			return;
		}
		// A cheap text check, so only possible quality reports are parsed as JSON.
		if (data == null || !data.contains("Jitter")) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			// Reports for another call id, or arriving before the call connects, are ignored;
			// Jitter is read with getInt, so a report whose Jitter is missing or not a number is
			// dropped by the catch, while the other fields default to 0.
			if (json.optString("CID").equals(call.id) && call.isConnected()) {
				activity.setQuality(json.optString("Codec"), json.optInt("RTT"), json.optInt("BW"), json.optInt("PL"), json.getInt("Jitter"));
			}
		} catch (JSONException e) {
			// not a quality report
		}
	}
}
