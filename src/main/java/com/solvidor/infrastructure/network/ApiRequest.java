package com.solvidor.infrastructure.network;

/** A request to the ARS API that carries the account's auth token in the Authorization header. */
public abstract class ApiRequest<R extends ApiResponse> extends BaseRequest<R> {

	protected ApiRequest(String name, HttpMethod method, String authToken, boolean addClientInfo) {
		super(name, method, addClientInfo);
		setRequestHeader("Authorization", authToken);
	}
}
