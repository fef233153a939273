package com.solvidor.ARS;

/** Product name the client reports to the servers. */
public enum ClientProduct {
	TTC2
}
