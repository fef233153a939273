/*
 * Maps each NetworkConfigKey to ServerConfig's setting of the same name, so ARS_SERVER_URL ends
 * with "/".
 */
package com.solvidor.infrastructure.network;

/** Server settings by NetworkConfigKey, from ServerConfig. */
public class NetworkConfig {

	private static final NetworkConfig instance = new NetworkConfig();

	public static NetworkConfig getInstance() {
		return instance;
	}

	public String getValue(NetworkConfigKey key) {
		// A key name ServerConfig.getValue does not know gives an empty string.
		return ServerConfig.getInstance().getValue(key.name());
	}
}
