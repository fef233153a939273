package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.Pref;

/**
 * Puts off the rating.
 */
class RateLaterClickListener implements View.OnClickListener {
	private final Rating activity;

	RateLaterClickListener(Rating activity) {
		this.activity = activity;
	}

	/** The prompt may come back a day from now. */
	@Override
	public void onClick(View v) {
		Pref.getInstance().setRateReminderLater(true);
		Pref.getInstance().setRateReminderFirstDate(System.currentTimeMillis());
		activity.finish();
	}
}
