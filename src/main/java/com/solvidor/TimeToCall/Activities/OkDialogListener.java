package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * OK of a failed request: the screen is drawn again from the stored state.
 */
final class OkDialogListener implements View.OnClickListener
{
	private final RoamingServiceRegistration activity;

	OkDialogListener(RoamingServiceRegistration activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.redrawActivity();
	}
}
