package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * After a purchase made from a call attempt, places that call and closes the market.
 */
final class MarketCallNowClickListener implements View.OnClickListener
{
	private final Market activity;
	private final String number;

	MarketCallNowClickListener(Market activity, String number)
	{
		this.activity = activity;
		this.number = number;
	}

	@Override
	public void onClick(View view)
	{
		CallInitActivity.launch(activity, number, number, CallMode.Auto, -1);
		activity.finish();
	}
}
