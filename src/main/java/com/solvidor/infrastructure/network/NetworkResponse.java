package com.solvidor.infrastructure.network;

import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Reply to a BaseRequest: its result code and its body, read whole so that it can be used after
 * the connection is closed. Until a reply arrives the code is Network_Error.
 */
public class NetworkResponse {

	private final String name;
	private HttpResponseCode responseCode = HttpResponseCode.Network_Error;
	private byte[] body = new byte[0];

	public NetworkResponse(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public HttpResponseCode getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(HttpResponseCode responseCode) {
		this.responseCode = responseCode;
	}

	/** A new stream over the whole body on each call. */
	protected InputStream getRawResponseBody() {
		return new ByteArrayInputStream(body);
	}

	protected byte[] getBodyBytes() {
		return body;
	}

	/** Reads the reply; a 2xx reply is then handed to handleOKResponse. */
	void handleResponse(HttpResponse response) throws IOException {
		int status = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
		responseCode = HttpResponseCode.fromCode(status);
		logResponse(status);
		if (status >= 200 && status < 300) {
			handleOKResponse(responseCode);
		}
	}

	protected void handleOKResponse(HttpResponseCode responseCode) {
	}

	protected void logResponse(int responseCode) {
		Logger.getInstance().info(LogCategory.NETWORK, name + " response " + responseCode + ", " + body.length + " bytes");
	}
}
