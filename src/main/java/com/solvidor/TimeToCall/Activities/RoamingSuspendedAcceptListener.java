package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * No credit can be bought for roaming on a suspended account: the screen closes.
 */
final class RoamingSuspendedAcceptListener implements View.OnClickListener
{
	private final MarketRoaming activity;

	RoamingSuspendedAcceptListener(MarketRoaming activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.finish();
	}
}
