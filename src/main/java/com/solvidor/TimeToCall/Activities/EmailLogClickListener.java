/*
 * Click handler of the help menu that starts SendLogActivity on top of it, without finishing the
 * help menu.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.view.View;

/**
 * Opens the screen that sends the log.
 */
class EmailLogClickListener implements View.OnClickListener {
	private final HelpMenu activity;

	EmailLogClickListener(HelpMenu activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, SendLogActivity.class));
	}
}
