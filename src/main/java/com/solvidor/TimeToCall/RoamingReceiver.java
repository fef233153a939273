package com.solvidor.TimeToCall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solvidor.TimeToCall.ARS.model.ArsRequestType;
import com.solvidor.TimeToCall.Activities.RoamingCheckTask;
import com.solvidor.TimeToCall.Activities.RoamingResendTask;
import com.solvidor.TimeToCall.Activities.RoamingServiceRegistration;
import com.solvidor.infrastructure.util.NetworkState;

/**
 * Broadcast receiver that starts the roaming receiver service and, on a connectivity
 * change with the network available, registers the roaming service again and resends
 * a pending call forward update.
 */
public class RoamingReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
        // Create an intent of the appropriate service and start it
        Intent serviceIntent = new Intent(context, RoamingReceiverService.class);
        // The service is started for every broadcast, including ones with no action.
        context.startService(serviceIntent);

        String action = intent.getAction();
	      // The action can be null, so it is checked before comparing.
	      if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
	    	   
	    	  if (NetworkState.isConnected(context)) {

        		RoamingServiceRegistration.register(context, null);
        		
        		// a call forward update is pending - send it again
        		if (Pref.getInstance().getShouldResendCallForwardBeUpdate()) {

        			// The stored preference picks the path: a deactivation check or a plain
        			// resend.
        			if (Pref.getInstance().getShouldUseDeactivationApiForBeUpdate()) {
    			    	// The pending flag is cleared before the task starts, so a later
    			    	// connectivity broadcast does not start a second resend.
    			    	Pref.getInstance().setShouldResendCallForwardBeUpdate(false);
    			    	RoamingCheckTask roamingCheckTask = new RoamingCheckTask(context);
    					roamingCheckTask.execute();
        			} else {
        		    	Pref.getInstance().setShouldResendCallForwardBeUpdate(false);
        		    	RoamingResendTask roamingChangeTask = new RoamingResendTask(context, ArsRequestType.Resend);
        		    	roamingChangeTask.execute();
        			}
        		} 			
	      }
	      } 
    }
}
