package com.solvidor.VxJDeviceLayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.solvidor.VOIPManagerAndroid.VoXIPLogger;

/**
 * Implement state object: observe and change state of system/device
 * 
 * 
 */
public class VxJDeviceState
{
    // battery observer to handle battery state change events
    private VxJObserver batteryObserver = null;
    // headset observer to handle headset state change events
    private VxJObserver headsetObserver = null;
    // ring volume state change events
    private VxJObserver ringVolumeObserver = null;
    // audio session state change events
    private VxJObserver audioSessionObserver = null;
    // application observer to notify of app updates, data updates etc. 
    private VxJObserver applicationObserver = null;
    
    /**
     * The battery observer reports the "level" extra and the headset observer the "state" extra. A
     * missing extra is reported as 0.
     */
    public VxJDeviceState(Context context, VxJObserver obsApplicationState)
    {
        VoXIPLogger.LogScopeEnter();
        batteryObserver = new VxJIntentObserver(context, Intent.ACTION_BATTERY_CHANGED, "level");
        headsetObserver = new VxJIntentObserver(context, Intent.ACTION_HEADSET_PLUG, "state");
        // State is read live from AudioManager on each getState call, not from cached updates.
        ringVolumeObserver = new RingVolumeObserver(context);
        // Plain observer: its state changes only through UpdateObserver calls made elsewhere, and
        // it reads -1 until then.
        audioSessionObserver = new VxJObserver();
        applicationObserver = obsApplicationState;
        VoXIPLogger.LogScopeExit();
    }
    
    public void StopVxJDeviceState()
    {
        VoXIPLogger.LogScopeEnter();
        
        VoXIPLogger.LogScopeExit();
    }
    
    public Object getBatteryObserver()
    {
        return batteryObserver;
    }
    
    public Object getHeadsetObserver()
    {
        return headsetObserver;
    }
    
    public Object getRingVolumeObserver()
    {
        return ringVolumeObserver;
    }
    
    public Object getAudioSessionObserver()
    {
        return audioSessionObserver;
    }
    
    public Object getApplicationObserver()
    {
        return applicationObserver;
    }
    
    class RingVolumeObserver extends VxJObserver
    {
        private AudioManager audioManager = null;
        private Context context = null;
        
        RingVolumeObserver(Context context)
        {
            this.context = context;
            audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
        }
        
        public int getState()
        {
            return audioManager.getStreamVolume(AudioManager.STREAM_RING);
        }
    }

}
