package com.solvidor.TimeToCall;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.solvidor.TimeToCall.Activities.RoamingServiceRegistration;
import com.solvidor.components.SolvidorService;
import com.solvidor.infrastructure.logging.Logger;

/**
 * RoamingReceiverService class implements the RoamingReceiverService, which is 
 * dedicated to the Roaming service handling.
 *
 */
public class RoamingReceiverService extends SolvidorService { 

	/**
	 * Created at construction with this service, then registered in onStartCommand.
	 */
	private PhoneStateListener phoneStateListener = new CallStateListener(this);
	TelephonyManager telephonyManager;
	ConnectivityManager connectivityManager;
	Pref pref;

	/**
	 * Empty implementation. This service won't support binding
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Obtains the telephony and connectivity managers and the preferences.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Managers are fetched in onCreate rather than at field initialization, because system
		// services need the service context.
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		pref = Pref.getInstance();
	}

	/**
	 * {@inheritDoc}
	 * This implementation registers a phone state listener for service state changes
	 * and enables the roaming expiration alarms.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// Listens on every start command, not only the first.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
		Logger.getInstance().log("NewObject", "onStartCommand: Starting RoamingCallForwardListener.Init");		
		Logger.getInstance().log("NewObject", "onStartCommand: Starting RoamingServiceRegistration.enableExpirationAlarms");
		// Expiration alarms are re-enabled each time the service starts.
		RoamingServiceRegistration.enableExpirationAlarms(this, false);
		// Not sticky: once killed, the service runs again only when a receiver starts it.
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();

	}
}
