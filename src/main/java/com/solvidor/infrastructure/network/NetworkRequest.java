package com.solvidor.infrastructure.network;

/** A BaseRequest for any kind of reply, binary ones included. */
public abstract class NetworkRequest<R extends NetworkResponse> extends BaseRequest<R> {

	protected NetworkRequest(String name, HttpMethod method, boolean addClientInfo) {
		super(name, method, addClientInfo);
	}
}
