package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Closes the dialog for good, so that it is built afresh the next time it shows.
 */
final class CancelDialogListener implements View.OnClickListener
{
	private final RoamingServiceRegistration activity;
	private final int dialogId;

	CancelDialogListener(RoamingServiceRegistration activity, int dialogId)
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
