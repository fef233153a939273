package com.solvidor.TimeToCall.FTF.Activities;

import android.view.View;

/** Leaves the upgrade for later, as back does. */
class UpgradeLaterClickListener implements View.OnClickListener {

	private final UpgradeOverviewActivity activity;

	UpgradeLaterClickListener(UpgradeOverviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
