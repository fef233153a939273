package com.solvidor.VOIPManagerAndroid;

/**
 * VoXIP instance versions. Below API 14 the prefix keeps the intent actions of several apps apart.
 */
public enum eVoXIPVersion {
	VM("VM");

	private final String prefix;

	eVoXIPVersion(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	/** Actions of the intents that VoXIPService's static calls send to its intent receiver. */
	public enum eVoXIPIntentActions {
		VoXIP_INIT,
		VoXIP_DESTROY,
		VoXIP_REGISTER,
		VoXIP_UNREGISTER,
		VoXIP_REGISTER_REQUEST,
		VoXIP_UPDATE_SIP_SERVER,
		VoXIP_MAKE_CALL,
		VoXIP_MAKE_VIDEO_CALL,
		VoXIP_SET_CALL_TIMEOUT,
		VoXIP_SETDISPLAYNAME,
		VoXIP_MOVE_CALL_TO_UI_FRONT,
		VoXIP_HOLD,
		VoXIP_HANGUP,
		VoXIP_REJECT,
		VoXIP_ANSWER,
		VoXIP_ANSWER_VIDEO,
		VoXIP_TRANSFER_CALL,
		VoXIP_MERGED_CALL_ENABLE,
		VoXIP_SETMUTE,
		VoXIP_DTMF,
		VoXIP_GET_CALL_QUALITY,
		VoXIP_GET_VIDEO_CALL_QUALITY,
		VoXIP_VIDEO_SET_ENV_PARAM,
		VoXIP_VIDEO_STATE_CHANGE,
		VoXIP_VIDEO_CHANGE_CAMERA,
		VoXIP_VIDEO_CAMERA_ORIENTATION_CHANGED,
		VoXIP_START_FOREGROUND,
		VoXIP_STOP_FOREGROUND,
		VoXIP_GO_TO_BACKGROUND,
		VoXIP_GO_TO_FOREGROUND,
		VoXIP_AUDIOSPEAKER,
		VoXIP_AUDIOEARPIECE,
		VoXIP_AUDIOBLUETOOTH,
		VoXIP_CURRENTSTATE
	}
}
