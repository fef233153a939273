package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * The user gives up after the user info failed: the screen closes.
 */
final class UserInfoErrorDenyListener implements View.OnClickListener
{
	private final MarketRoaming activity;

	UserInfoErrorDenyListener(MarketRoaming activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.finish();
	}
}
