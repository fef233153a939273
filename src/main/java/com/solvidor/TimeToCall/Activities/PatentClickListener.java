/*
 * Handles a click in HelpMenu by reading the patents URL from the string resources and starting an
 * ACTION_VIEW intent from that activity.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solvidor.TimeToCall.R;

/**
 * Opens the patents page in the browser.
 */
class PatentClickListener implements View.OnClickListener {
	private final HelpMenu activity;

	PatentClickListener(HelpMenu activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.solvidor_patents_url))));
	}
}
