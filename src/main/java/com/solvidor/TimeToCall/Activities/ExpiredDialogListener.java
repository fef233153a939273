package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * OK of the expired dialog: the lapsed registration is deactivated.
 */
final class ExpiredDialogListener implements View.OnClickListener
{
	private final RoamingServiceRegistration activity;

	ExpiredDialogListener(RoamingServiceRegistration activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		new DeactivateRoamingTask(activity).execute();
	}
}
