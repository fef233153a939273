package com.solvidor.infrastructure.network;

/** Keys of NetworkConfig. */
public enum NetworkConfigKey {
	ARS_SERVER_URL,
	ARS_SERVER_URL_TYPE
}
