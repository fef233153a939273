/*
 * Registered with BroadcastHelper. It passes each user info response, along with its extra, to
 * MarketRoaming.handleUserInfoResponse, which decides what the screen shows.
 */
package com.solvidor.TimeToCall.Activities;

import com.solvidor.account.response.SignInResponse;
import com.solvidor.infrastructure.broadcast.BroadcastHelper;

import java.io.Serializable;

/**
 * Hands the user info answer to the market screen.
 */
final class UserInfoBroadcastListener implements BroadcastHelper.Listener
{
	private final MarketRoaming activity;

	UserInfoBroadcastListener(MarketRoaming activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(SignInResponse response, Serializable extra)
	{
		MarketRoaming.handleUserInfoResponse(activity, response, extra);
	}
}
