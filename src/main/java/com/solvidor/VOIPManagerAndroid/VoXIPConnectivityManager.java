/*
 * Wraps the system connectivity and Wi-Fi services. The constructor takes a full-mode Wi-Fi lock
 * that stays held until StopVoXIPConnectivityManager releases it. The Wi-Fi methods pass straight
 * through to WifiManager. GetConnectionType reads the active network, maps it to a
 * VoXIPConectionType constant, and also stores that value in the shared
 * VoXIPDefaultsInternal.CurrentConnectionType.
 */
package com.solvidor.VOIPManagerAndroid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class VoXIPConnectivityManager implements VoXIPConnectivityInterface
{
	private ConnectivityManager connectivityManager;
	private WifiManager wifiManager;
	private WifiManager.WifiLock wifiLock;

	public VoXIPConnectivityManager(Context androidContext)
	{
		VoXIPLogger.LogScopeEnter();

		connectivityManager = (ConnectivityManager)androidContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		wifiManager = (WifiManager)androidContext.getSystemService(Context.WIFI_SERVICE);
		// WIFI_MODE_FULL keeps the Wi-Fi radio active while the lock is held; it is acquired once
		// per instance, here.
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "VoXIP-WifiLock");
		wifiLock.acquire();

		VoXIPLogger.LogScopeExit();
	}

	public void StopVoXIPConnectivityManager()
	{
		VoXIPLogger.LogScopeEnter();

		// Checking isHeld first lets this be called more than once without releasing a lock that
		// is no longer held.
		if(wifiLock.isHeld()) {
			wifiLock.release();
		}

		VoXIPLogger.LogScopeExit();
	}

	@Override
	public boolean setWifiEnabled(boolean enable)
	{
		return wifiManager.setWifiEnabled(enable);
	}

	public boolean isWifiEnabled()
	{
		return wifiManager.isWifiEnabled();
	}

    public int getWifiRssi()
    {
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getRssi();
    }

	@Override
	public int GetConnectionType() {
		// Returns None when no network is available or the service is missing; in the
		// missing-service case CurrentConnectionType is left unchanged.
		int result = VoXIPDefaults.VoXIPConectionType.None;

        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if ((netInfo != null) && netInfo.isAvailable()) {
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    VoXIPDefaultsInternal.CurrentConnectionType = VoXIPDefaults.VoXIPConectionType.WiFi;
                    result = VoXIPDefaults.VoXIPConectionType.WiFi;
                } else {
                    // Any available active network that is not Wi-Fi, whatever its type, is
                    // reported as ThreeG.
                    VoXIPDefaultsInternal.CurrentConnectionType = VoXIPDefaults.VoXIPConectionType.ThreeG;
                    result = VoXIPDefaults.VoXIPConectionType.ThreeG;
                }
            } else {
            	VoXIPDefaultsInternal.CurrentConnectionType = VoXIPDefaults.VoXIPConectionType.None;
            }
        }

        return result;
	}
}
