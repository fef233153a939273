package com.solvidor.infrastructure.network;

/** Told by VMockHttpClient when a request is executed, before the reply is made. */
public interface ExecutionObserver {
	void onExecute(VMockHttpClient client);
}
