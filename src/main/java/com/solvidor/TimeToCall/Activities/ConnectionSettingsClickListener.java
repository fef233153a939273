package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.Pref;

/**
 * The connection settings row: whether the choice between the mobile plan and Wi-Fi/3G is offered.
 */
class ConnectionSettingsClickListener implements View.OnClickListener {
	private final CallSettingsActivity activity;

	ConnectionSettingsClickListener(CallSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean enabled = !Pref.getInstance().getConnectionSettingEnabled();
		Pref.getInstance().setConnectionSettingEnabled(enabled);
		activity.connectionSettingsToggle.setChecked(enabled);
	}
}
