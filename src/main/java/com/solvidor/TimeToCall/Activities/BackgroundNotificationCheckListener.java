package com.solvidor.TimeToCall.Activities;

import android.widget.CompoundButton;

import com.solvidor.TimeToCall.Pref;

/**
 * Saves whether notifications show while the app is in the background.
 */
class BackgroundNotificationCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final SettingsActivity activity;

	BackgroundNotificationCheckListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Pref.getInstance().setNotificationOnBackgroundEnabled(isChecked);
	}
}
