package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.Pref;

/**
 * The mobile plan row: calls go through the mobile plan or over Wi-Fi/3G.
 */
class MobilePlanClickListener implements View.OnClickListener {
	private final CallSettingsActivity activity;

	MobilePlanClickListener(CallSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean usePlan = !Pref.getInstance().getAllowPlan();
		Pref.getInstance().setAllowPlan(usePlan);
		activity.mobilePlanToggle.setChecked(usePlan);
	}
}
