package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Closes a notice dialog for good, so that its text is built afresh the next time it shows.
 */
final class ExtendedDialogListener implements View.OnClickListener
{
	private final RoamingServiceRegistration activity;
	private final int dialogId;

	ExtendedDialogListener(RoamingServiceRegistration activity, int dialogId)
	{
		this.activity = activity;
		this.dialogId = dialogId;
	}

	@Override
	public void onClick(View view)
	{
		activity.removeDialog(dialogId);
	}
}
