package com.solvidor.infrastructure.network;

/** Server address keys of ServerUrlProvider. */
public enum ServerUrlType {
	CMS_SERVER_URL
}
