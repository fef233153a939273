/*
 * Runs the work for its push type on an AsyncTask worker thread and sets SyncService.syncRunning
 * while that work lasts. It stops the owning service on the main thread once doInBackground
 * returns. Exceptions are logged and swallowed, so a failed sync still ends with the service
 * stopping.
 */
package com.solvidor.TimeToCall;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.TimeToCall.VoXIP.PushType;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.messaging.AppSession;
import com.solvidor.messaging.proxies.data.RecievedMessageProxy;

import java.util.List;

/**
 * Runs one sync for SyncService: new messages, missed calls (recorded and notified) or contacts.
 * The service stops once the sync is done.
 */
class SyncTask extends AsyncTask<Void, Void, Void> {

	private final Context context;
	private final SyncService service;
	private final PushType pushType;

	SyncTask(Context context, SyncService service, PushType pushType) {
		this.context = context;
		this.service = service;
		this.pushType = pushType;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Set before the switch and cleared in finally, so the flag drops back to false even after
		// an exception.
		SyncService.syncRunning = true;
		try {
			switch (pushType) {
			case SMS:
				AppSession.getMessageManager().syncMessages();
				break;
			case MissedCall:
				List<RecievedMessageProxy> calls = AppSession.getMessageManager().syncMissedCalls();
				// Each missed call found counts once in AppTracker and sends its own local
				// broadcast, using the action NotificationEventReceiver matches for missed-call
				// notifications.
				for (RecievedMessageProxy call : calls) {
					AppTracker.getInstance().addMissedCall();
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							new Intent("ACTION_EVT_NEW_MISSED_CALL").putExtra("EXTRA_FROM_ID", call.FromSolvidorId));
				}
				break;
			case NewContact:
				ContactSyncManager.getInstance().start();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Logger.getInstance().error("SyncTask " + pushType + " failed: " + e);
		} finally {
			SyncService.syncRunning = false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		service.stopSelf();
	}
}
