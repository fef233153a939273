package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Opens the credit purchase from the low balance dialog.
 */
final class LowBalanceNeutralListener implements View.OnClickListener
{
	private final RoamingBalance activity;

	LowBalanceNeutralListener(RoamingBalance activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		Market.startMarket(activity, null, -1);
	}
}
