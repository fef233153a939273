/*
 * Turns one broadcast action into observer updates: StartObserving registers a receiver for that
 * action, and the integer extra under extraKey from each matching broadcast goes to
 * UpdateObserver. VxJDeviceState uses it for battery level and headset state.
 */
package com.solvidor.VxJDeviceLayer;

import android.content.Context;
import android.content.Intent;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public class VxJIntentObserver extends VxJObserver
{
    String       action;
    String       extraKey;
    private Context context;
    
    VxJIntentObserver(Context context, String action, String extraKey)
    {
        this.context = context;
        this.action = action;
        this.extraKey = extraKey;
    }
    
    /**
     * Created once per observer and reused by every start and stop, so unregisterReceiver removes
     * the same instance that was registered.
     */
    private IntentReceiver intentReceiver = new IntentReceiver(this);
    
    // starts observing under the given observer id and returns the current state
    public int StartObserving(int id)
    {
        super.StartObserving(id);

        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(action);
        context.registerReceiver(intentReceiver, theFilter);
        
        // Returns the stored VxJObserver state, which is -1 until a broadcast arrives after
        // construction or after the last stop.
        return getState();
    }
    
    public void StopObserving()
    {
        super.StopObserving();
        
        context.unregisterReceiver(intentReceiver);
    }
    
    
    class IntentReceiver extends BroadcastReceiver
    {
        final VxJIntentObserver observer;

        IntentReceiver(VxJIntentObserver observer)
        {
                super();
                this.observer = observer;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(observer.action))
            {
                // A broadcast without this extra reports 0.
                int extra = intent.getIntExtra(observer.extraKey, 0);
                observer.UpdateObserver(extra);
            }
        }
    }

	// native callback used to update the observer
	public static native void UpdateObserverNative(int observerId, int state);    
}
