package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Opens the credit purchase from the no balance dialog.
 */
final class NoBalanceNeutralListener implements View.OnClickListener
{
	private final RoamingBalance activity;

	NoBalanceNeutralListener(RoamingBalance activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		Market.startMarket(activity, null, -1);
	}
}
