/*
 * Calls enrollRoaming with the Renew action and the device's Settings.Secure ANDROID_ID, read
 * again on each click, with the remaining arguments false and null.
 */
package com.solvidor.TimeToCall.Activities;

import android.provider.Settings;
import android.view.View;

import com.solvidor.TimeToCall.ARS.model.RoamingAction;

/**
 * Renews the roaming registration from the expiry dialogs.
 */
final class RenewDialogListener implements View.OnClickListener
{
	private final RoamingServiceRegistration activity;

	RenewDialogListener(RoamingServiceRegistration activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.enrollRoaming(RoamingAction.Renew, Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), false, null);
	}
}
