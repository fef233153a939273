package com.solvidor.infrastructure.network;

/** Keys of ConfigManager.getValue. */
public enum ConfigKey {
	ARS_SERVER_URL
}
