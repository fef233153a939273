package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.VOIPManagerAndroid.VoXIPService;

/**
 * Turns Bluetooth on and moves the call's audio to it.
 */
class EnableBluetoothListener implements View.OnClickListener {
	private final InCall activity;

	EnableBluetoothListener(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.bluetoothAdapter != null && activity.bluetoothAdapter.enable()) {
			VoXIPService.RouteAudioThruBluetooth(activity);
		}
	}
}
