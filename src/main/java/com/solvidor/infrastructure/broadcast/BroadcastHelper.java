/*
 * Carries account results inside the app through LocalBroadcastManager: send packs a
 * SignInResponse and an extra into an intent for one action, and a receiver made by register
 * unpacks both and calls its Listener. The receiver, not the listener, is the handle that
 * unregister needs.
 */
package com.solvidor.infrastructure.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.solvidor.account.response.SignInResponse;

import java.io.Serializable;

/**
 * In-app broadcasts of account results: each carries a SignInResponse and an optional extra.
 */
public final class BroadcastHelper {

	/**
	 * Both keys are shared by send and ListenerReceiver; renaming one on only one side leaves the
	 * listener with nulls.
	 */
	private static final String EXTRA_RESPONSE = "response";
	private static final String EXTRA_DATA = "data";

	/** Receives the result of one broadcast action. */
	public interface Listener {
		void onReceive(SignInResponse response, Serializable extra);
	}

	private BroadcastHelper() {
	}

	/** Registers listener for action; pass the returned receiver to unregister. */
	public static BroadcastReceiver register(Context context, String action, Listener listener) {
		// Each call makes a new receiver, so one listener registered twice is called twice per
		// broadcast.
		BroadcastReceiver receiver = new ListenerReceiver(listener);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
		return receiver;
	}

	/** A null receiver is ignored. */
	public static void unregister(Context context, BroadcastReceiver receiver) {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		}
	}

	public static void send(Context context, String action, SignInResponse response, Serializable extra) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_RESPONSE, response);
		intent.putExtra(EXTRA_DATA, extra);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	private static class ListenerReceiver extends BroadcastReceiver {
		private final Listener listener;

		ListenerReceiver(Listener listener) {
			this.listener = listener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reaches the listener as null.
			listener.onReceive((SignInResponse) intent.getSerializableExtra(EXTRA_RESPONSE), intent.getSerializableExtra(EXTRA_DATA));
		}
	}
}
