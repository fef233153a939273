package com.solvidor.TimeToCall.VoXIP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvidor.TimeToCall.TTCNotificationService;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;

/**
 * Hears "ACTIVITY_FINISHING" (extras name, id) from a call screen that closed: once no call is
 * left, the in-call notification goes too.
 */
class ActivityFinishReceiver extends BroadcastReceiver {
	private final VoXIPReceiverService service;

	ActivityFinishReceiver(VoXIPReceiverService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.getInstance().debug(LogCategory.VoXIP, "ActivityFinishReceiver: %s closed for call %s",
				intent.getStringExtra("name"), intent.getStringExtra("id"));
		if (AppTracker.getInstance().activeCall == null) {
			TTCNotificationService.cancelServiceNotification(service);
		}
	}
}
