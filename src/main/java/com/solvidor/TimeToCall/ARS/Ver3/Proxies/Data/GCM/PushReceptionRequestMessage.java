/*
 * Pairs a push id with the time it was received; both fields are public and assigned by the
 * constructor.
 */
package com.solvidor.TimeToCall.ARS.Ver3.Proxies.Data.GCM;

public class PushReceptionRequestMessage {
	public String solvidorPushId;
	public CharSequence receiveTime;
	
	public PushReceptionRequestMessage(String solvidorPushId,	CharSequence receiveTime) {
		super();
		this.solvidorPushId = solvidorPushId;
		this.receiveTime = receiveTime;
	}	
}
