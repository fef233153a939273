/*
 * Tapping the upgrade-now button opens UpgradeNowActivity under request code 1, so its result
 * returns to UpgradeOverviewActivity's onActivityResult.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.view.View;

/** Opens the upgrade form as request 1. */
class UpgradeNowClickListener implements View.OnClickListener {

	private final UpgradeOverviewActivity activity;

	UpgradeNowClickListener(UpgradeOverviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		UpgradeNowActivity.start(activity, 1);
	}
}
