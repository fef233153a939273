/*
 * Writes the checkbox state straight into the ServerConfig singleton, so the setting outlives the
 * settings screen.
 */
package com.solvidor.TimeToCall.Activities;

import android.widget.CompoundButton;

import com.solvidor.infrastructure.network.ServerConfig;

/**
 * Saves whether attachments download in the background.
 */
class DownloadInBackgroundCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final SettingsActivity activity;

	DownloadInBackgroundCheckListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each change is stored at once; a setChecked call made after this listener is attached
		// also lands here.
		ServerConfig.getInstance().setDownloadInBackgroundEnabled(isChecked);
	}
}
