package com.solvidor.TimeToCall.Activities;

import android.content.Intent;

import com.solvidor.TimeToCall.SyncService;

/**
 * Syncs the messages after a call, so a message left during it shows.
 */
class SyncMessagesRunnable implements Runnable {
	private final InCall activity;

	SyncMessagesRunnable(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.startService(new Intent(activity, SyncService.class).putExtra("type", "messages"));
	}
}
