/*
 * Tracks whether the device is offline, on mobile data or on WiFi, and reports this as 0, 1 or 2.
 * StartObserving registers a connectivity-change receiver and takes a full WiFi lock. Each
 * broadcast makes the receiver recompute the state through getState and push it with
 * UpdateObserver. getState also writes the value into VoXIPDefaultsInternal.CurrentConnectionType
 * and, on WiFi, sends the access point BSSID to VoXIPService; StopObserving releases the lock and
 * unregisters the receiver.
 */
package com.solvidor.VxJDeviceLayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solvidor.VOIPManagerAndroid.VoXIPDefaultsInternal;
import com.solvidor.VOIPManagerAndroid.VoXIPLogger;
import com.solvidor.VOIPManagerAndroid.VoXIPService;

public class VxJNetworkObserver extends VxJObserver
{
    private ConnectivityReceiver	connectivityReceiver = null;
    private Context			context = null;
    /**
     * Held only between StartObserving and StopObserving, which keeps the WiFi radio active while
     * observing.
     */
    private WifiManager.WifiLock	wifiLock = null;

    private ConnectivityManager	connectivityManager = null;
    private WifiManager		wifiManager = null;
    
    VxJNetworkObserver(Context context)
    {
        this.context = context;
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "VoXIP-WifiLock");
    }
    
    public int StartObserving(int id)
    {
        VoXIPLogger.LogScopeEnter("idObserver", Integer.toString(id));
        
        super.StartObserving(id);
        
        // The null check makes a repeated start register the receiver only once, but
        // super.StartObserving has still replaced the observer id.
        if	(null == connectivityReceiver)
        {
            connectivityReceiver = new ConnectivityReceiver(this);
            final IntentFilter theFilter = new IntentFilter();
            theFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);        
            context.registerReceiver(connectivityReceiver, theFilter);
        }
        else
            VoXIPLogger.LogWarn("StartObserving: called when allready started. Ignoring");
        
        // The isHeld checks on both sides keep acquire and release balanced, so the lock is held
        // at most once however often start is called.
        if	(!wifiLock.isHeld())
            wifiLock.acquire();
        
        VoXIPLogger.LogScopeExit();

        return getState();
    }
    
    public void  StopObserving()
    {
        VoXIPLogger.LogScopeEnter();
        
        super.StopObserving();
        
        if	(wifiLock.isHeld())
            wifiLock.release();
        
        if	(null != connectivityReceiver)
        {
            context.unregisterReceiver(connectivityReceiver);
            // Clearing the field lets a later StartObserving register a fresh receiver.
            connectivityReceiver = null;
        }
        else
            VoXIPLogger.LogWarn("StopObserving: called when allready stopped. Ignoring");
        
        VoXIPLogger.LogScopeExit();
    }
    
    class ConnectivityReceiver extends BroadcastReceiver
    {
        final VxJNetworkObserver	observer;

        ConnectivityReceiver(VxJNetworkObserver observer)
        {
            super();
            this.observer = observer;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if	(null == intent)
                {
                    VoXIPLogger.LogError("got null intent! Android incorrect behavior");
                    return;
                }
            	VoXIPLogger.LogScopeEnter("intent", intent.getAction());
            	// The broadcast's extras are not read; the state is polled from
            	// ConnectivityManager, so each update reflects the active network at the time of
            	// delivery.
            	int  newConnectionType = observer.getState();
            	VoXIPLogger.LogDebug("New Network Type: " + newConnectionType);
            	observer.UpdateObserver(newConnectionType);
            	
            } catch (Exception e) {
                // Catching everything keeps a failure in the state lookup or the native update
                // from escaping the broadcast callback.
                VoXIPLogger.LogError("Error in ConnectivityReceiver", e);
            }

            VoXIPLogger.LogScopeExit();
        }
    }

    /**
     * Returns the observer state update value to be used to notify the VoXIP
     * service of any update: 0 = disconnected, 1 = mobile data, 2 = WiFi.
     * 
     * @return Observation state
     */
    public int getState()
    {
        // Example: an available WiFi network yields 2 and a mobile one yields 1, while no active
        // or an unavailable network yields 0. If connectivityManager is null, the method returns 0
        // and leaves CurrentConnectionType unchanged.
        int connectionType = 0;
        
        if	(null != connectivityManager)
        {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable())
            {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    VoXIPDefaultsInternal.CurrentConnectionType = 2;
                    connectionType = 2;
                    
                    // Send the BSSID to VoXIPService
                    VoXIPService.SetWifiMAC(getBSSID());
                }
                else
                {
                    VoXIPDefaultsInternal.CurrentConnectionType = 1;
                    connectionType = 1;
                }
            }
            else
                VoXIPDefaultsInternal.CurrentConnectionType = 0;
        }
        
        return connectionType;
    }
    
    /**
     * Returns the BSSID (access point MAC address) of the current WiFi
     * connection, or null if there is no connection info.
     */
    public String getBSSID()
    {        
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String bssid = null;
        if (wifiInfo != null)
            bssid = wifiInfo.getBSSID();
        
        return bssid;
    }    
}
