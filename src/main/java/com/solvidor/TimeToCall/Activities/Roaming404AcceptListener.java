package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * The FAQ page was not found: the screen closes.
 */
final class Roaming404AcceptListener implements View.OnClickListener
{
	private final RoamingLearnMore activity;

	Roaming404AcceptListener(RoamingLearnMore activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.finish();
	}
}
