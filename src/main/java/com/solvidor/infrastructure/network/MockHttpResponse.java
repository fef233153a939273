package com.solvidor.infrastructure.network;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * The reply VMockHttpClient returns. Status code and body are read from the client when asked,
 * so settings its ExecutionObserver changes during the call apply.
 */
class MockHttpResponse extends BasicHttpResponse {

	private final VMockHttpClient client;

	MockHttpResponse(VMockHttpClient client) {
		super(HttpVersion.HTTP_1_1, client.responseCode, null);
		this.client = client;
	}

	@Override
	public StatusLine getStatusLine() {
		return new BasicStatusLine(HttpVersion.HTTP_1_1, client.responseCode, null);
	}

	@Override
	public HttpEntity getEntity() {
		return client.responseEntity;
	}
}
