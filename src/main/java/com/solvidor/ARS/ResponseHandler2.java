package com.solvidor.ARS;

import java.io.IOException;

import org.apache.http.HttpResponse;

/** Handles the reply of a WebUtils get or put. */
public interface ResponseHandler2 {

	void handleResponse(HttpResponse response) throws IOException;

	/** The body read by handleResponse, for the log. */
	String getResponseBody();
}
