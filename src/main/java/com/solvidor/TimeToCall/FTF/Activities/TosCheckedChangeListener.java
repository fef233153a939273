package com.solvidor.TimeToCall.FTF.Activities;

import android.widget.CompoundButton;

/** Re-checks the form when the terms of service box changes. */
class TosCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	private final FTFCredentialsFormActivity activity;

	TosCheckedChangeListener(FTFCredentialsFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.onFormReady();
	}
}
