/*
 * Writes each change of the notification service switch straight to the Pref singleton, without
 * touching any other row or refreshing the settings list.
 */
package com.solvidor.TimeToCall.Activities;

import android.widget.CompoundButton;

import com.solvidor.TimeToCall.Pref;

/**
 * Saves the notification service setting.
 */
class NotificationServiceCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final SettingsActivity activity;

	NotificationServiceCheckListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Pref.getInstance().setAllowNotificationsService(isChecked);
	}
}
