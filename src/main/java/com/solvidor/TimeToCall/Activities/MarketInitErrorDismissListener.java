package com.solvidor.TimeToCall.Activities;

import android.content.DialogInterface;

/**
 * The store could not be set up: the market closes.
 */
final class MarketInitErrorDismissListener implements DialogInterface.OnDismissListener
{
	private final Market activity;

	MarketInitErrorDismissListener(Market activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		activity.finish();
	}
}
