package com.solvidor.infrastructure.network;

/** Reply with a binary body, read through getRawResponseBody. */
public class BinaryResponse extends NetworkResponse {

	public BinaryResponse(String name) {
		super(name);
	}
}
