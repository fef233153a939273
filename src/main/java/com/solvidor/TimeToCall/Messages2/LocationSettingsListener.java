/*
 * Button handler that opens the system's location source settings from the thread activity. The
 * thread screen stays below it on the back stack.
 */
package com.solvidor.TimeToCall.Messages2;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the system's location settings.
 */
class LocationSettingsListener implements View.OnClickListener {
	private final Messages2ThreadActivity activity;

	LocationSettingsListener(Messages2ThreadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
