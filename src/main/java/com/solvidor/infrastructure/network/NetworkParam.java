package com.solvidor.infrastructure.network;

/** Values the application hands to the network layer at start (see NetworkSettings). */
public enum NetworkParam {
	PRODUCT_NAME,
	PRODUCT_VERSION,
	HTTP_USER_AGENT,
	/** Name of the JSON field that carries the error code in an ARS error reply. */
	ARS_ERROR_FIELD
}
