package com.solvidor.TimeToCall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that starts the boot receiver service
 * every time it receives a broadcast.
 */
public class BootReceiver extends BroadcastReceiver {

	/**
	 * Starts the service on every broadcast, whatever its action.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
        // Create an intent of the appropriate service and start it
        Intent serviceIntent = new Intent(context, BootReceiverService.class);
        context.startService(serviceIntent);
    }
	
}
