package com.solvidor.infrastructure.network;

import android.os.Handler;
import android.os.Looper;

import com.solvidor.ARS.WebUtils;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * One HTTP request: a base URL, URL parameters (a key may repeat), headers and a body. execute()
 * sends it through WebUtils' client and returns the reply that createResponseObject makes.
 * Unless told otherwise, the client's type, version and product name are added as URL parameters.
 */
public abstract class BaseRequest<R extends NetworkResponse> {

	/** Receives the reply of executeAsync on the main thread. */
	public interface Listener<R> {
		void onResponse(R response);
	}

	private final String name;
	private final HttpMethod method;
	private final boolean addClientInfo;
	private String baseUrl;
	private final List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private HttpEntity body;
	private String bodyText;

	protected BaseRequest(String name, HttpMethod method) {
		this(name, method, true);
	}

	protected BaseRequest(String name, HttpMethod method, boolean addClientInfo) {
		this.name = name;
		this.method = method;
		this.addClientInfo = addClientInfo;
	}

	/** authorization goes in the Authorization header. */
	protected BaseRequest(String name, HttpMethod method, String authorization) {
		this(name, method, true);
		setRequestHeader("Authorization", authorization);
	}

	protected abstract R createResponseObject();

	public String getName() {
		return name;
	}

	protected void setRequestBaseURL(String url) {
		baseUrl = url;
	}

	protected void addRequestUrlParameter(String key, String value) {
		urlParameters.add(new BasicNameValuePair(key, value));
	}

	/** A null value removes the header. */
	protected void setRequestHeader(String key, String value) {
		if (value == null) {
			headers.remove(key);
		} else {
			headers.put(key, value);
		}
	}

	/** A JSON text body. */
	protected void setBody(String body) {
		this.bodyText = body;
		this.body = body == null ? null : new StringEntity(body, ContentType.APPLICATION_JSON);
	}

	protected void setBody(HttpEntity body) {
		this.bodyText = null;
		this.body = body;
	}

	public String getUrl() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(urlParameters);
		if (addClientInfo) {
			NetworkSettings settings = NetworkSettings.getInstance();
			parameters.add(new BasicNameValuePair("clientType", "Android"));
			parameters.add(new BasicNameValuePair("clientVersion", settings.get(NetworkParam.PRODUCT_VERSION)));
			parameters.add(new BasicNameValuePair("productName", settings.get(NetworkParam.PRODUCT_NAME)));
		}
		if (parameters.isEmpty()) {
			return baseUrl;
		}
		return baseUrl + (baseUrl.contains("?") ? "&" : "?") + URLEncodedUtils.format(parameters, "UTF-8");
	}

	protected void logRequest() {
		Logger.getInstance().info(LogCategory.NETWORK, name + " " + method + " " + baseUrl + (bodyText == null ? "" : " " + bodyText));
	}

	/** Sends the request and waits for the reply; a failure to send or read gives Network_Error. */
	public R execute() {
		R response = createResponseObject();
		HttpClient client = null;
		try {
			HttpRequestBase request = createHttpRequest();
			logRequest();
			client = WebUtils.createHttpClient(NetworkSettings.getInstance().getContext(), true);
			response.handleResponse(client.execute(request));
		} catch (IOException | RuntimeException e) {
			Logger.getInstance().logException(LogCategory.NETWORK, name + ".execute", e);
			response.setResponseCode(HttpResponseCode.Network_Error);
		} finally {
			if (client != null && client.getConnectionManager() != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return response;
	}

	/** Runs execute() on a worker thread and hands the reply to listener on the main thread. */
	public void executeAsync(final Listener<R> listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final R response = execute();
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onResponse(response);
					}
				});
			}
		}, name).start();
	}

	private HttpRequestBase createHttpRequest() {
		HttpRequestBase request;
		switch (method) {
		case POST:
			request = new HttpPost(getUrl());
			break;
		case PUT:
			request = new HttpPut(getUrl());
			break;
		default:
			request = new HttpGet(getUrl());
			break;
		}
		if (body != null && request instanceof HttpEntityEnclosingRequestBase) {
			((HttpEntityEnclosingRequestBase) request).setEntity(body);
		}
		for (Map.Entry<String, String> header : headers.entrySet()) {
			request.setHeader(header.getKey(), header.getValue());
		}
		return request;
	}
}
