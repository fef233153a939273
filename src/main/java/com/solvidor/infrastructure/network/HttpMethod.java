package com.solvidor.infrastructure.network;

/** HTTP method of a request. */
public enum HttpMethod {
	GET,
	POST,
	PUT
}
