/*
 * A click on the suspended-account dialog's accept button closes the MarketRoaming screen. Nothing
 * else is done.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * The account is suspended: the screen closes.
 */
final class SuspendedAccountAcceptListener implements View.OnClickListener
{
	private final MarketRoaming activity;

	SuspendedAccountAcceptListener(MarketRoaming activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.finish();
	}
}
