package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Asks for the user info again after it failed.
 */
final class UserInfoErrorRetryListener implements View.OnClickListener
{
	private final MarketRoaming activity;

	UserInfoErrorRetryListener(MarketRoaming activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.callGetUserInfo();
	}
}
