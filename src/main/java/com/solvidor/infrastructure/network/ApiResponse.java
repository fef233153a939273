package com.solvidor.infrastructure.network;

/** Reply of an ApiRequest; subclasses read the body in handleOKResponse. */
public class ApiResponse extends BaseResponse {

	public ApiResponse(String name) {
		super(name);
	}

	@Override
	public boolean parseOKResponseBody() {
		return true;
	}
}
