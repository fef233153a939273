/*
 * Runs contact and message syncs and routes incoming push or SIP notifications. handleMessage is
 * the entry point for notifications: it starts this service with type notify, the payload as data
 * and its origin. onStartCommand picks the work from the type extra. Messages and contacts start a
 * SyncTask directly. A notify payload is parsed into a PushMessage whose type chooses between a
 * sync, a call hand-off to CallHandler and an unsupported-message notification. ContactSyncManager
 * runs from onCreate until onDestroy, for the lifetime of the service instance.
 */
package com.solvidor.TimeToCall;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.TimeToCall.VoXIP.PushMessage;
import com.solvidor.TimeToCall.VoXIP.PushType;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.components.SolvidorService;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.DebugUtils;

/**
 * SyncService implements a same named service which provides 
 * contacts/messages  syncing functionality.
 */
public class SyncService extends SolvidorService { 

	static volatile boolean syncRunning = false;
	static volatile boolean pushSyncRunning = false;
	static volatile boolean notifyRunning = false;


	/**
	 * Empty implementation. This service won't support binding
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * Start SyncService with notify request.
	 * @param c Context
	 * @param notification notification payload
	 * @param fromPush true if the notification came from push, false if it came from SIP
	 */
	public static void handleMessage(Context c, String notification, boolean fromPush) {
		Logger.getInstance().log("SyncService.handleMessage() fromPush=%s", Boolean.toString(fromPush));
		SolvidorActivity.appIndicator=true;
		Intent intent = new Intent(c,SyncService.class);
		intent.putExtra("type", "notify");
		intent.putExtra("data", notification);
		if (fromPush) {
			intent.putExtra("origin", "Push");
		} else {
			intent.putExtra("origin", "SIP");
		}
		c.startService(intent);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {

		super.onCreate();
		// start contact fetching
		ContactSyncManager.getInstance().start();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		ContactSyncManager.getInstance().stop();
	}
	
	/**
	 * Logs configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.getInstance().debug("Sync configuration changed");
		Logger.getInstance().logCategory(LogCategory.CONTACTS, "onConfigurationChanged was called. new configuration is:" + newConfig.toString());
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Logger.getInstance().debug("SyncService onStartCommand");
		// Only messages is matched ignoring case; contacts and notify must match exactly, and any
		// other or missing type starts nothing before the service returns.
		String type = intent.getStringExtra("type");
		boolean doSync = false;
		PushType pushType = PushType.UnKnown;

		if ("messages".equalsIgnoreCase(type)) {
			doSync = true;
			pushType = PushType.SMS;
		} else if ("contacts".equals(type)) {
			doSync = true;
			pushType = PushType.NewContact;
		} else if ("notify".equals(type)) {
			String payload = intent.getStringExtra("data");
			PushMessage msg = new PushMessage(payload);
			if (msg==null || msg.type==null) {
				// Something is not OK, quit service with no sync
			}
			else {
				doSync = true;
				pushType = msg.type;
				switch (msg.type) {

				case SMS:
					// filter the sms content out of the logged payload
					payload = DebugUtils.sanitize(payload);
					break;

				case MissedCall:
					break;

				case NewContact:
					// Replaces the stored contacts state hash with an empty array before the
					// NewContact sync is started below.
					Pref.getInstance().setContactsStateHash(new byte[0]);
					break;

				case Ocall:
				case Vcall:
				case Rcall:
				case Dcall:
				case IncomingCall:
					// Call pushes start no sync; the call id is passed to CallHandler with this
					// service as the context.
					doSync = false;
					CallHandler.handleCallPush(this, msg.callId);
					break;

				case UnKnown:
					doSync = false;
					TTCNotificationService.notifyUnsupportedMessage(this, payload);
					break;

				default:
					doSync = false;
					break;
				}
			}
			// Logged for every notify request, including payloads that produced no type, and
			// labelled with the origin set by handleMessage.
			Logger.getInstance().logCategoryData(LogCategory.VoXIP, "SyncService: Notify " + intent.getStringExtra("origin"), payload);
		}

		if (doSync) {
			SyncTask task = new SyncTask(this, this, pushType);
			task.execute();
		}
		// START_NOT_STICKY: if the process is killed, the system does not restart the service for
		// this request.
		return Service.START_NOT_STICKY;
	}

}
