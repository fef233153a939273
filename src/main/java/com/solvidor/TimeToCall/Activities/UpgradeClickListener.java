/*
 * The click starts UpgradeOverviewActivity from the account screen through its start helper, with
 * the value 2.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.FTF.Activities.UpgradeOverviewActivity;

/** Opens the upgrade as request 2. */
class UpgradeClickListener implements View.OnClickListener {

	private final MyAccountActivity activity;

	UpgradeClickListener(MyAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// This passes 2, the number that MyAccountActivity must use to recognize the upgrade when
		// its result comes back.
		UpgradeOverviewActivity.start(activity, 2);
	}
}
