/*
 * Stores the rating reminder's dismissed flag in preferences, then closes the Rating screen
 * without opening anything else.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.Pref;

/**
 * Declines the rating for good.
 */
class RateDenyClickListener implements View.OnClickListener {
	private final Rating activity;

	RateDenyClickListener(Rating activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Pref.getInstance().setRateReminderDismissed(true);
		activity.finish();
	}
}
