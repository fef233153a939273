package com.solvidor.VOIPManagerAndroid;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

class VoXIPService$2
extends AsyncTask<Void, Void, Void>
{
	final VoXIPService service;

	VoXIPService$2(VoXIPService service) {
		this.service = service;
	}

	/**
	 * The Wi-Fi lock is held before initVoipServices runs, so the radio stays fully awake during
	 * setup.
	 */
	protected Void doInBackground(Void... parameters) {
		// This part will be run on a background thread
		service.wifiManager = (WifiManager)service.getSystemService(Context.WIFI_SERVICE);
		service.wifiLock = service.wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "tmp_VoXIP-WifiLock");
		service.wifiLock.acquire();
		service.initVoipServices(service.getApplicationContext());
		return null;
	}
	
	/**
	 * This runs on the UI thread only after doInBackground returns, so the managers are built once
	 * native init has finished.
	 */
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		//this part will be run on the UI thread
		// Init the connectivityManager and DeviceManager
		if (VoXIPService.connectivityManager == null) {
			VoXIPDefaultsInternal.Log("", "VoXIPConnectivityManager init", false);
			VoXIPService.connectivityManager = new VoXIPConnectivityManager(service);
		}
		if (VoXIPService.deviceManager == null) {
			VoXIPDefaultsInternal.Log("", "VoXIPDeviceManager init", false);
			VoXIPService.deviceManager = new VoXIPDeviceManager(service);
			// Registered only when the device manager is first created, so the headset receiver is
			// not added twice.
			service.registerReceiver(service.headsetStateReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		}
		VoXIPDefaultsInternal.Logi("", "VoXIPService.InnerInitVOIPServices - end");
	}
}
