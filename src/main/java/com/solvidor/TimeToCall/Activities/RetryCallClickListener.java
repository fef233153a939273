package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.Pref;

/**
 * Places the failed call again.
 */
class RetryCallClickListener implements View.OnClickListener {
	private final RetryCall activity;
	private final boolean video;

	RetryCallClickListener(RetryCall activity, boolean video) {
		this.activity = activity;
		this.video = video;
	}

	@Override
	public void onClick(View v) {
		CallingIntermediate.videoCall = video;
		CallingIntermediate.startDialerCall(activity, activity.number, activity.name, Pref.getInstance().getAllowPlan());
		activity.finish();
	}
}
