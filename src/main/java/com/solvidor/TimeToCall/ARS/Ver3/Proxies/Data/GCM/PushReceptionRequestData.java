/*
 * Carries the fields of a push-reception report, each set once by the constructor and exposed
 * through getters with no setters; message holds one PushReceptionRequestMessage per received
 * push.
 */
package com.solvidor.TimeToCall.ARS.Ver3.Proxies.Data.GCM;

public class PushReceptionRequestData {

	private String solvidorUserId;
	private String pushTokenId;
	private String clientType;
	private String clientVersion;
	private String currentTime;
	private PushReceptionRequestMessage [] message;

	public PushReceptionRequestData(String solvidorUserId, String pushTokenId,
			String clientType, String clientVersion,
			String currentTime,
			PushReceptionRequestMessage [] message) {
		super();
		this.solvidorUserId = solvidorUserId;
		this.pushTokenId = pushTokenId;
		this.clientType = clientType;
		this.clientVersion = clientVersion;
		this.currentTime = currentTime;
		this.message = message;
	}

	public String getSolvidorUserId() {
		return solvidorUserId;
	}

	public String getPushTokenId() {
		return pushTokenId;
	}

	public String getClientType() {
		return clientType;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	/**
	 * Returns the array passed to the constructor itself, not a copy, so a caller that changes its
	 * elements changes this object's data.
	 */
	public PushReceptionRequestMessage[] getMessage() {
		return message;
	} 
}
