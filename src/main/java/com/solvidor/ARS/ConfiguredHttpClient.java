package com.solvidor.ARS;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.HttpParams;

/**
 * The client the app's requests use: it sends each request once, since the requests decide
 * themselves whether to try again.
 */
public class ConfiguredHttpClient extends DefaultHttpClient {

	public ConfiguredHttpClient(ClientConnectionManager connectionManager, HttpParams params) {
		super(connectionManager, params);
	}

	@Override
	protected HttpRequestRetryHandler createHttpRequestRetryHandler() {
		return new DefaultHttpRequestRetryHandler(0, false);
	}
}
