/*
 * Click handler of the help menu that starts HelpCenter on top of it; the menu itself is not
 * finished.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.view.View;

/**
 * Opens the help center.
 */
class HelpCenterClickListener implements View.OnClickListener {
	private final HelpMenu activity;

	HelpCenterClickListener(HelpMenu activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, HelpCenter.class));
	}
}
