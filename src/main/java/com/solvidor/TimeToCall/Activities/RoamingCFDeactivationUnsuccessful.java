/*
 * Shows an unsuccessful-deactivation screen with two public handlers that take a View.
 * onClickFinish opens RoamingServiceRegistration and finishes this screen. onClickLearnMore opens
 * RoamingLearnMore on top and leaves this screen in place. Back presses are ignored.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvidor.TimeToCall.R;
import com.solvidor.components.SolvidorActivity;

public class RoamingCFDeactivationUnsuccessful extends SolvidorActivity
{
	@Override
	public void onBackPressed()
	{
		// suppress the back button
		return;
	}

	public void onClickFinish(View view)
	{
		Intent intent = new Intent(this, RoamingServiceRegistration.class);
		startActivity(intent);
		
		// Finishing after the start keeps this screen out of the back stack behind registration.
		finish();
	}
	
	public void onClickLearnMore(View view)
	{
		Intent intent = new Intent(this, RoamingLearnMore.class);
		startActivity(intent);
	}

	@Override
    protected void initContent(Bundle savedInstanceState)
	{
		setContentView(R.layout.roaming_cf_deactivation_unsuccessful);
	}
}
