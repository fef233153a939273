package com.solvidor.TimeToCall.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.infrastructure.logging.Logger;

/**
 * Rates the app now.
 */
class RateNowClickListener implements View.OnClickListener {
	private final Rating activity;

	RateNowClickListener(Rating activity) {
		this.activity = activity;
	}

	/** Opens the app's store page; the prompt is not shown again. */
	@Override
	public void onClick(View v) {
		// Set before the store opens, so the flag holds even when no app can take the link.
		Pref.getInstance().setRateReminderDismissed(true);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Without a store app the failure is only logged, and the screen still closes below.
			Logger.getInstance().warn("Rating: no app store to rate in");
		}
		activity.finish();
	}
}
