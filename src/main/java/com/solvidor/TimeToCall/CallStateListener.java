package com.solvidor.TimeToCall;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.solvidor.TimeToCall.Activities.RoamingServiceRegistration;
import com.solvidor.infrastructure.logging.Logger;

/**
 * Follows the phone's service state for the roaming service: when the phone comes back into
 * service, on a network that may be a roaming one, the roaming registration is sent again.
 */
final class CallStateListener extends PhoneStateListener
{
	private final Context context;

	CallStateListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState)
	{
		Pref pref = Pref.getInstance();
		int state = serviceState.getState();
		Logger.getInstance().log("NewObject", "CallStateListener.onServiceStateChanged " + state);
		if (state != pref.getNetworkServiceLastState())
		{
			pref.setNetworkServiceLastState(state);
			if (state == ServiceState.STATE_IN_SERVICE)
			{
				RoamingServiceRegistration.register(context, null);
			}
		}
	}
}
