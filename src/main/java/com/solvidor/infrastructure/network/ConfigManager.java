package com.solvidor.infrastructure.network;

import com.solvidor.infrastructure.config.RemoteConfig;

/** Server settings by ConfigKey (from ServerConfig) and the remote configuration. */
public class ConfigManager {

	private static final ConfigManager instance = new ConfigManager();

	public static ConfigManager getInstance() {
		return instance;
	}

	public String getValue(ConfigKey key) {
		return ServerConfig.getInstance().getValue(key.name());
	}

	public RemoteConfig getConfig() {
		return RemoteConfig.getInstance().getConfig();
	}
}
