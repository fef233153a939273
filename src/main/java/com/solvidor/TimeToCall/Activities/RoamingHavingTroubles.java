/*
 * Shows roaming help: the layout, a localized title and the roaming access number from Pref,
 * formatted by PhoneNumberUtils. The finish button takes its label from the intent action when one
 * is set, and its FinishClickListener receives this activity.
 */
package com.solvidor.TimeToCall.Activities;

import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.widget.Button;
import android.widget.TextView;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.infrastructure.localization.AppStrings;

public class RoamingHavingTroubles extends SolvidorActivity
{
	Button finishButton;
	TextView numberText;
	
	String action;
		
	@Override
	protected void initContent(Bundle savedInstanceState)
	{
		setContentView(R.layout.roaming_having_troubles);
		
		finishButton = (Button)findViewById(R.id.button_finish);
		
		// the intent action, if any, overrides the button's text
		action = getIntent().getAction();
		
		if (action != null)
		{
			finishButton.setText(action);
		}
		
		finishButton.setOnClickListener(new FinishClickListener(this));
		
		numberText = (TextView) findViewById(R.id.textView_troubles_number);
		
		Pref pref = Pref.getInstance();
		// The stored number is passed to the platform formatter unchanged, so its display depends
		// on that formatter.
		numberText.setText(
			PhoneNumberUtils.formatNumber(pref.getRoamingAccessNumber()));
		
		((TextView) findViewById(R.id.textView_troubles_title)).setText(
			AppStrings.getInstance().get("ROAMING_WAYS_TO_USE"));
	}
}
