/*
 * Click handler that finishes RoamingHavingTroubles; it sets no result and saves nothing first.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

final class FinishClickListener implements View.OnClickListener
{
	private final RoamingHavingTroubles activity;

	FinishClickListener(RoamingHavingTroubles activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.finish();
	}
}
