package com.solvidor.TimeToCall.Activities;

import android.widget.CompoundButton;

import com.solvidor.TimeToCall.Pref;

/**
 * Saves the notifications setting; the notification service row is usable only while it is on.
 */
class NotificationCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final SettingsActivity activity;

	NotificationCheckListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Pref.getInstance().setAllowNotifications(isChecked);
		activity.notificationServiceItem.setEnabled(isChecked);
		activity.adapter.notifyDataSetChanged();
	}
}
