package com.solvidor.infrastructure.network;

/** Server address keys of ServerConfig.getUrl. */
public enum ServerUrl {
	ARS_SERVER_URL
}
