/*
 * Writes the checkbox's new state to Pref.setAllowAllContacts as soon as it changes.
 */
package com.solvidor.TimeToCall.Activities;

import android.widget.CompoundButton;

import com.solvidor.TimeToCall.Pref;

/**
 * Saves whether all contacts are shown.
 */
class ViewAllContactsCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final SettingsActivity activity;

	ViewAllContactsCheckListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// SettingItem attaches this listener after setting the initial state, so only the user's
		// changes are saved here.
		Pref.getInstance().setAllowAllContacts(isChecked);
	}
}
