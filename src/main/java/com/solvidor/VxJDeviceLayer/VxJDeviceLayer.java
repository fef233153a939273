/*
 * Builds the connectivity and device-state objects from one Context and hands them out as plain
 * Objects. The class also serves as the DNS resolver, turning a host name into a JSON array of
 * IPv4 address strings.
 */
package com.solvidor.VxJDeviceLayer;

import android.content.Context;

import com.solvidor.VOIPManagerAndroid.VoXIPLogger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONArray;

/**
 * Implements Connectivity/OSExtra functionality
 * 
 */
public class VxJDeviceLayer
{
    VxJConnectivity connectivity = null;
    VxJDeviceState  deviceState  = null;
    Context context;
    
    public VxJDeviceLayer(Context context, VxJObserver obsApplicationState)
    {
        this.context = context;
        connectivity = new VxJConnectivity(context);
        deviceState = new VxJDeviceState(context, obsApplicationState);
    }
    
    public Object getConnectivity()
    {
        return connectivity;
    }
    
    public Object getDeviceState()
    {
        return deviceState;
    }
    
    public Object getDNSResolver()
    {
        return this;
    }
    
    /**
     * Every resolve holds this lock, so concurrent callers are served one at a time and their log
     * output does not interleave.
     */
    private final Object lock = new Object(); // to guard doing DNS resolve synchronously
    
    /**
     * Resolves a host name and collects its IPv4 addresses (at most 10).
     * 
     * @param strDNS dns
     * @return JSON array of the resolved IPv4 addresses, empty array otherwise
     */
    public String VxJDNSResolveAsJson(String strDNS)
    {
        JSONArray json = null;
        String result;
        synchronized (lock) // protection for multithreading issues
        {
            VoXIPLogger.LogScopeEnter("strDNS", strDNS);
            
            json = new JSONArray();
            try
            {
                InetAddress[] inetAddr = InetAddress.getAllByName(strDNS);
                if (inetAddr != null && inetAddr.length > 0)
                {
                    // The cap counts entries, not IPv4 results: IPv6 entries among the first ten
                    // are skipped but still use up a slot, so fewer than ten addresses can come
                    // back.
                    for(int i = 0; i < inetAddr.length && i < 10; ++i)
                    {
                        VoXIPLogger.LogDebug("resolved with: " + inetAddr[i].toString());
                        if (inetAddr[i] instanceof Inet4Address)
                        {
                            int idx = inetAddr[i].toString().indexOf("/");
                            json.put(inetAddr[i].toString().substring(idx + 1));
                        }
                        else
                        {
                            VoXIPLogger.LogWarn("Unsupported IP address "+inetAddr[i].toString());
                        }
                    }
                }
                else
                {
                    VoXIPLogger.LogError("Failed to resolve dns");
                }
            }
            catch (UnknownHostException e)
            {
                // A lookup failure leaves the array empty, so the caller gets "[]" rather than an
                // exception.
                VoXIPLogger.LogError("Failed to resolve dns (ERROR)", e);
            }
            VoXIPLogger.LogDebug("Resolved JSON: "+json.toString());
            VoXIPLogger.LogScopeExit();
            result = json.toString();
        }
        return result;
    }
}
