package com.solvidor.TimeToCall.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

/**
 * The about list, in its order: rate us (the app's store page), terms of service, privacy policy,
 * sign out (asks first, dialog 6).
 */
class AboutItemClickListener implements AdapterView.OnItemClickListener {
	private final AboutActivity activity;

	AboutItemClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
			} catch (ActivityNotFoundException e) {
				// no app on this device handles store links
			}
			break;
		case 1:
			activity.startActivity(new Intent(activity, TermsOfServiceActivity.class));
			break;
		case 2:
			activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
			break;
		case 3:
			activity.showDialog(6);
			break;
		}
	}
}
