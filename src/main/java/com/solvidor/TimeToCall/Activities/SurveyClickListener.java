/*
 * Reads the SURVEY_URL string from the remote config settings on each tap. It then opens that
 * address with an ACTION_VIEW intent.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solvidor.infrastructure.config.RemoteConfig;

/**
 * Opens the survey page that the SURVEY_URL setting names.
 */
class SurveyClickListener implements View.OnClickListener {
	private final HelpMenu activity;

	SurveyClickListener(HelpMenu activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The setting is read at the time of the click, so a value updated in the remote config
		// takes effect without restarting the screen.
		String url = RemoteConfig.getInstance().getSettings().getString("SURVEY_URL", "");
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
