/*
 * Tells the user that the roaming service needs credit. initContent sets the add-credit button
 * label to a fixed English string. The public handlers that take a View close the screen, open
 * RoamingLearnMore, or, for OK, open Main or the market depending on fromMain.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvidor.TimeToCall.R;
import com.solvidor.components.SolvidorActivity;

public class RoamingServiceNeedCredit extends SolvidorActivity
{
	private Button addCreditButton;
	
	private final String addCreditLabel = "Add Credit";
	private boolean fromMain;
	
	@Override
	protected void initContent(Bundle savedInstanceState)
	{
		setContentView(R.layout.roaming_service_need_credit);
		
		addCreditButton = (Button)findViewById(R.id.button_addCredit);
		addCreditButton.setText(addCreditLabel);
	}
	
	public void onClickClose(View view)
	{
		finish();
	}
	
	public void onClickOk(View view)
	{
		// When true, Main opens and this screen stays. Otherwise Market.startMarket runs and this
		// screen finishes.
		if (fromMain)
		{
			final Intent intent = new Intent(this, Main.class);
			startActivity(intent);
		}
		else
		{
			Market.startMarket(this, null, -1);
			finish();
		}
	}
	
	public void onClickLearnMore(View view)
	{
		final Intent intent = new Intent(this, RoamingLearnMore.class);
		startActivity(intent);
	}	
}
