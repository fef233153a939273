/*
 * Each tap calls beginSignout on the upgrade overview activity; the tapped view is not used.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.view.View;

/** Confirms signing out in UpgradeOverviewActivity. */
class SignoutOkListener implements View.OnClickListener {

	private final UpgradeOverviewActivity activity;

	SignoutOkListener(UpgradeOverviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.beginSignout();
	}
}
