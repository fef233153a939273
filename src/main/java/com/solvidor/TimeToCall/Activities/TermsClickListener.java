/*
 * A tap starts TermsOfServiceActivity. The help menu is not finished, so back returns to it.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.view.View;

/**
 * Opens the terms of service.
 */
class TermsClickListener implements View.OnClickListener {
	private final HelpMenu activity;

	TermsClickListener(HelpMenu activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, TermsOfServiceActivity.class));
	}
}
