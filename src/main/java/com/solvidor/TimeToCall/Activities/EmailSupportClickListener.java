/*
 * Builds a mail intent for the help menu's support entry. The address and app name come from
 * string resources, and the version name comes from Pref.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;

/**
 * Starts an email to support, with the app version in the subject.
 */
class EmailSupportClickListener implements View.OnClickListener {
	private final HelpMenu activity;

	EmailSupportClickListener(HelpMenu activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// ACTION_SENDTO with a mailto URI limits the choice of apps to those that handle email.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)));
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + Pref.getInstance().getAppVersionName());
		activity.startActivity(intent);
	}
}
