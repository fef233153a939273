/*
 * On confirming the activation warning, reads the enrollment status saved in Pref: with no balance
 * it opens RoamingServiceNeedCredit, otherwise it asks RoamingServiceRegistration to enroll with
 * the Activate action.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.solvidor.TimeToCall.ARS.model.RoamingAction;
import com.solvidor.TimeToCall.ARS.model.RoamingEnrollmentStatus;
import com.solvidor.TimeToCall.Pref;

/**
 * OK of the activation warning: activates roaming, or asks for credit when the balance is empty.
 */
final class ActivateDialogListener implements View.OnClickListener
{
	private final RoamingServiceRegistration activity;

	ActivateDialogListener(RoamingServiceRegistration activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		if (Pref.getInstance().getRoamingEnrollmentStatus() == RoamingEnrollmentStatus.ROAMING_ENROLLMENT_ALLOWED_NO_BALANCE)
		{
			activity.startActivity(new Intent(activity, RoamingServiceNeedCredit.class));
		}
		else
		{
			// The device's ANDROID_ID from Settings.Secure is sent along with the Activate action.
			activity.enrollRoaming(RoamingAction.Activate, Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), false, null);
		}
	}
}
