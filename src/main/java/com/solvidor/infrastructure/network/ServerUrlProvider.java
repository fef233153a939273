/*
 * Looks up a server address by the ServerUrlType's name through ServerConfig. CMS_SERVER_URL gives
 * the remote CMS_URL, or else the ARS path "cms".
 */
package com.solvidor.infrastructure.network;

/** Server addresses by ServerUrlType, from ServerConfig. */
public class ServerUrlProvider {

	private static final ServerUrlProvider instance = new ServerUrlProvider();

	public static ServerUrlProvider getInstance() {
		return instance;
	}

	public String getUrl(ServerUrlType type) {
		return ServerConfig.getInstance().getValue(type.name());
	}
}
