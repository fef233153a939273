package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * The FAQ page could not load: the screen closes.
 */
final class RoamingErrorAcceptListener implements View.OnClickListener
{
	private final RoamingLearnMore activity;

	RoamingErrorAcceptListener(RoamingLearnMore activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.finish();
	}
}
