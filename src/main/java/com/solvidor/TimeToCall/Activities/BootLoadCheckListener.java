/*
 * Writes each change of the switch straight to Pref.setAllowBootLoad, so the setting is stored the
 * moment it is toggled, with no separate save step.
 */
package com.solvidor.TimeToCall.Activities;

import android.widget.CompoundButton;

import com.solvidor.TimeToCall.Pref;

/**
 * Saves whether the app starts at boot.
 */
class BootLoadCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final SettingsActivity activity;

	BootLoadCheckListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Pref.getInstance().setAllowBootLoad(isChecked);
	}
}
