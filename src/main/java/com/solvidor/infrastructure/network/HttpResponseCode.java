package com.solvidor.infrastructure.network;

/**
 * Result code of a request. The HTTP codes are declared in numeric order (callers compare
 * ordinals); the two codes without an HTTP status come last.
 */
public enum HttpResponseCode {
	OK_200(200),
	OK_201(201),
	Bad_Request_400(400),
	Unauthorized_401(401),
	Forbidden_403(403),
	Not_Found_404(404),
	Conflict_409(409),
	Server_Internal_Error_500(500),
	Service_Unavailable_503(503),
	/** The body of an OK reply could not be parsed. */
	Invalid_Response(-1),
	/** No reply: the request could not be sent or read. */
	Network_Error(-1);

	private final int code;

	HttpResponseCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** An unlisted status maps to its class: 2xx to OK_200, 3xx and 4xx to Bad_Request_400, 5xx to Server_Internal_Error_500. */
	public static HttpResponseCode fromCode(int status) {
		for (HttpResponseCode c : values()) {
			if (c.code == status) {
				return c;
			}
		}
		if (status >= 200 && status < 300) {
			return OK_200;
		}
		return status >= 500 ? Server_Internal_Error_500 : Bad_Request_400;
	}
}
