package com.solvidor.TimeToCall.Activities;

import android.app.Activity;

import com.solvidor.TimeToCall.menu.MoreMenuItem;

/**
 * Opens the roaming screen from its More menu entry.
 */
final class MoreMenuClickHandler implements MoreMenuItem.ClickHandler
{
	@Override
	public void onItemClick(Activity activity, MoreMenuItem item)
	{
		MarketRoaming.startRoaming(activity);
	}
}
