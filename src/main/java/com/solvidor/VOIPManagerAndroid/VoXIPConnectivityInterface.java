/*
 * Reports the current connection type and switches Wi-Fi on or off.
 */
package com.solvidor.VOIPManagerAndroid;

public interface VoXIPConnectivityInterface {
	int GetConnectionType();
	boolean setWifiEnabled(boolean enable);
}
