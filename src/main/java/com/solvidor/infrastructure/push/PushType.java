package com.solvidor.infrastructure.push;

/** Push channel a registration id belongs to. */
public enum PushType {
	C2dm
}
