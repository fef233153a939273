package com.solvidor.TimeToCall.Activities;

import android.content.DialogInterface;

/**
 * The balance screen shows only its dialog, so it closes with it.
 */
final class BalanceDismissListener implements DialogInterface.OnDismissListener
{
	private final RoamingBalance activity;

	BalanceDismissListener(RoamingBalance activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		activity.finish();
	}
}
