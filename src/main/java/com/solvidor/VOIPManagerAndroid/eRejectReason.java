package com.solvidor.VOIPManagerAndroid;

/** Why an incoming call is rejected; the code is passed to the native layer. */
public enum eRejectReason {
	Declined(0),
	Busy(1);

	private final int code;

	eRejectReason(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
