/*
 * Names the integer codes of native engine events, grouped by hundreds: registration 1xx, call
 * 2xx, video 3xx, device 4xx, messages 5xx, proximity 6xx and connectivity 7xx. getState decodes a
 * code by matching it against each constant's code, not its ordinal, so the enum order does not
 * matter. Codes that fall in the gaps have no state.
 */
package com.solvidor.VOIPManagerAndroid;

/**
 * Events the native engine sends through JNIVoXIPCallBack.SendMessage; VoXIPService broadcasts the
 * code as the "msg" extra. The codes are shared with the native library (stubs/voxip/voxip.c).
 */
public enum eVoipState {
	RegState_ReadyToRegister(100),
	RegState_Registered(101),
	RegState_UnRegistering(102),
	RegState_UnRegistered(103),
	RegState_UnRegisteredErr(104),
	RegState_DoingReinit(105),
	RegState_FailedToInit(106),
	RegState_BGRegStatus(107),

	CallState_NewCallBegan(200),
	CallState_In_Progress(201),
	CallState_Ringing(202),
	CallState_Connected(203),
	CallState_ConnectedVoiceMail(204),
	CallState_Confirmed(205),
	CallState_AlertIncoming(206),
	CallState_AlertIncomingOffnet(207),
	CallState_OnHold(208),
	CallState_RemoteHold(209),
	CallState_OnHold_GSM(210),
	CallState_GSM_End(211),
	CallState_SipCallId(212),
	CallState_RingtoneChange(213),
	CallState_BalanceAlert(214),
	CallState_SpeakerOn(215),
	CallState_EarpieceOn(216),
	CallState_BluetoothOn(217),
	CallState_BluetoothOff(218),
	CallState_MuteOn(219),
	CallState_MuteOff(220),
	CallState_DtmfSent(221),
	CallState_QualityReport(222),
	/**
	 * Codes 223 to 229 have no state; getState rejects them.
	 */
	CallState_Inactive(230),
	CallState_Idle(231),
	CallState_Idle_NotAuth(232),
	CallState_Idle_NotReg(233),
	CallState_Idle_Busy(234),
	CallState_Idle_WrongDest(235),
	CallState_Idle_NoAnswer(236),
	CallState_Idle_General(237),
	CallState_Idle_GSM(238),
	CallState_Idle_NoBalance(239),
	CallState_Idle_NoPlan(240),
	CallState_Idle_Video_General(241),
	CallState_Idle_Video_NoAnswer(242),
	CallState_Idle_Video_Busy(243),

	CallStateVideo_AlertIncomingVideo(300),
	CallStateVideo_VideoButtonEnable(301),

	DeviceState_HeadsetChange(400),
	DeviceState_BluetoothEnabled(401),
	DeviceState_BluetoothDisabled(402),
	DeviceState_StunResolved(403),
	DeviceState_CriticalFailure(404),

	MessageState_NewMessage(500),
	MessageState_SendArsMessage(501),

	Proximity_On(600),
	Proximity_Off(601),

	// 700 plus the VoXIPDefaults.VoXIPConectionType value
	ConnectivityChange_None(700),
	/**
	 * For example, connection type 1 gives 700 + 1 = 701, this state.
	 */
	ConnectivityChange_ThreeG(701),
	ConnectivityChange_WiFi(702);

	/**
	 * The value exchanged with the native layer; it differs from ordinal(), so crossings should
	 * use getCode and getState.
	 */
	private final int code;

	eVoipState(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** Throws IllegalArgumentException for a code no state has. */
	public static eVoipState getState(int code) {
		// values() returns a new copy of the array on each call, and the scan is linear in the
		// number of states.
		for (eVoipState state : values()) {
			if (state.code == code) {
				return state;
			}
		}
		// For example, getState(225) ends here.
		throw new IllegalArgumentException("unknown eVoipState code " + code);
	}
}
