/*
 * Finishes RoamingServiceCongrats on any click of the view it is set on.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

final class CongratsFinishListener implements View.OnClickListener
{
	private final RoamingServiceCongrats activity;

	CongratsFinishListener(RoamingServiceCongrats activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.finish();
	}
}
