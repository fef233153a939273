/*
 * Opens the system Bluetooth settings from InCall through the platform's ACTION_BLUETOOTH_SETTINGS
 * intent, so a headset can be paired or connected.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the Bluetooth settings to connect a headset.
 */
class ConnectBluetoothListener implements View.OnClickListener {
	private final InCall activity;

	ConnectBluetoothListener(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
	}
}
