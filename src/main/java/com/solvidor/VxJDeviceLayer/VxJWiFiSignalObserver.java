/*
 * Reports WiFi signal strength. While observing, the new RSSI from each RSSI-change broadcast goes
 * to UpdateObserver, and getState reads the current RSSI directly from the WiFi connection info.
 */
package com.solvidor.VxJDeviceLayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solvidor.VOIPManagerAndroid.VoXIPLogger;

/**
 * Observer of change in WiFi signal strength
 * 
 * 
 */
public class VxJWiFiSignalObserver extends VxJObserver
{
    private Context context;
    private WifiManager wifiManager;
    
    VxJWiFiSignalObserver(Context context)
    {
        this.context = context;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }
    
    /**
     * One receiver instance per observer, shared by start and stop, so unregisterReceiver removes
     * the one that was registered.
     */
    private wifiRssiChangeReceiver rssiReceiver = new wifiRssiChangeReceiver(this);
    
    // starts observing under the given observer id and returns the current state
    public int StartObserving(int id)
    {
        super.StartObserving(id);
            
        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        context.registerReceiver(rssiReceiver, theFilter);
        
        return getState();
    }
    
    public void StopObserving()
    {
			super.StopObserving();
            
			context.unregisterReceiver(rssiReceiver);
    }
    
    class wifiRssiChangeReceiver extends BroadcastReceiver
    {		
        final VxJWiFiSignalObserver observer;
    
        wifiRssiChangeReceiver(VxJWiFiSignalObserver observer)
        {
            super();
            this.observer = observer;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            VoXIPLogger.LogScopeEnter("intent", intent.getAction());
            // A broadcast without this extra reports 0, whereas getState reports -1 when there is
            // no connection info.
            int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
            observer.UpdateObserver(rssi);
            VoXIPLogger.LogScopeExit();
        }
    }
    
    /**
     * Polls instead of returning the stored value, so StartObserving returns a current reading at
     * once rather than -1.
     */
    public int getState()
    {
		int rssi = -1;
		if	(wifiManager != null)
		{
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null)
                rssi = wifiInfo.getRssi();
		}

		return rssi;
    }
}
