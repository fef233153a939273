/*
 * Passes the switch's new state straight to the shared ServerConfig, so the setting changes as
 * soon as the switch is toggled.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.widget.CompoundButton;

import com.solvidor.infrastructure.network.ServerConfig;

/** QA switch: always allow off-net calls. */
class AlwaysAllowOffnetChangeListener implements CompoundButton.OnCheckedChangeListener {

	/**
	 * The activity is accepted but not kept.
	 */
	AlwaysAllowOffnetChangeListener(QABuildInfoActivity activity) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ServerConfig.getInstance().setAlwaysAllowOffnet(isChecked);
	}
}
