/*
 * Shows the confirmation screen that follows a roaming change. The text is replaced with a fixed
 * turned-off message only when the intent action is one of two deactivation actions; otherwise the
 * layout's own text stays. The finish button's listener receives this activity, and back presses
 * are ignored.
 */
package com.solvidor.TimeToCall.Activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.solvidor.TimeToCall.R;
import com.solvidor.components.SolvidorActivity;

public class RoamingServiceCongrats extends SolvidorActivity
{
	private TextView allSetText;
	private Button finishButton;
	
	private String congratsMessage = "Incoming calls redirection has been successfully turned off.";
	private String action = "";
	private boolean deactivated = false;

	@Override
	public void onBackPressed()
	{
		// suppress the back button
		return;
	}

	@Override
    protected void initContent(Bundle savedInstanceState)
    {
		setContentView(R.layout.roaming_service_congrats);
		
		action = getIntent().getAction();
		
		// action is checked for null before equals is called. For example, "CALL_FWD_DEACTIVATED"
		// sets the message, while any other action or no action leaves the layout text unchanged.
		if (action != null && (action.equals("CALL_FWD_DEACTIVATED")
			|| action.equals("ROAMING_REGISTRATION_DEACTIVATED")))
		{
			allSetText = (TextView)findViewById(R.id.textView_all_set);
			allSetText.setText(congratsMessage);
		}
		
		finishButton = (Button)findViewById(R.id.button_reachme_congrats_finish);
		finishButton.setOnClickListener(new CongratsFinishListener(this));
	}
}
