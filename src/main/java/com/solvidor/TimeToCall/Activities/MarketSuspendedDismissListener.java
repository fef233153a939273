package com.solvidor.TimeToCall.Activities;

import android.content.DialogInterface;

/**
 * A suspended account buys no credit: the market closes.
 */
final class MarketSuspendedDismissListener implements DialogInterface.OnDismissListener
{
	private final Market activity;

	MarketSuspendedDismissListener(Market activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		activity.finish();
	}
}
