package com.solvidor.TimeToCall.Activities;

import android.content.DialogInterface;

/**
 * The store could not be reached: the market closes.
 */
final class MarketConnectionErrorDismissListener implements DialogInterface.OnDismissListener
{
	private final Market activity;

	MarketConnectionErrorDismissListener(Market activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		activity.finish();
	}
}
