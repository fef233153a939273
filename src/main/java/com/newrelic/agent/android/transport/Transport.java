/*
 * Declares one call that sends a typed string payload within a timeout and returns a string reply.
 */
package com.newrelic.agent.android.transport;

import java.io.InterruptedIOException;

public abstract interface Transport {
	
	public abstract String send(Transport.MessageType messageType, String data, long timeout) throws TransportException, InterruptedIOException;
}
