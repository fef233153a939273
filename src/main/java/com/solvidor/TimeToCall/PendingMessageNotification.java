/*
 * Holds one message's data for the message notification. Every field is final and set once in the
 * constructor, then read through package-private access.
 */
package com.solvidor.TimeToCall;

import com.solvidor.messaging.SendType;

/**
 * One message shown in the message notification until its conversation is read.
 */
class PendingMessageNotification {
	final String fromName;
	private final String conversationId;
	private final String destSolvidorId;
	private final String text;
	private final SendType sendType;
	/**
	 * Package-visible rather than private, so PendingMessageComparator can read it directly when
	 * ordering by age.
	 */
	final long creationTime;

	PendingMessageNotification(String fromName, String conversationId, String destSolvidorId, String text, SendType sendType, long creationTime) {
		this.fromName = fromName;
		this.conversationId = conversationId;
		this.destSolvidorId = destSolvidorId;
		this.text = text;
		this.sendType = sendType;
		this.creationTime = creationTime;
	}

	String getFromName() {
		return fromName;
	}

	String getConversationId() {
		return conversationId;
	}

	String getDestSolvidorId() {
		return destSolvidorId;
	}

	String getText() {
		return text;
	}

	SendType getSendType() {
		return sendType;
	}
}
