/*
 * Each tap starts QABuildInfoActivity from the overview activity; the tapped view is ignored and
 * nothing is passed along.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.view.View;

/** Opens the QA build info screen. */
class OverviewQaClickListener implements View.OnClickListener {

	private final OverviewWifoneActivity activity;

	OverviewQaClickListener(OverviewWifoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		QABuildInfoActivity.start(activity);
	}
}
