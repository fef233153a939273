/*
 * Shows a roaming balance warning as a dialog over an otherwise empty activity. showNoBalance and
 * showLowBalance start the activity in a new task with a boolean marker extra. initContent checks
 * which marker is present and shows dialog 0 or dialog 2. onCreateDialog gives each dialog a
 * localized title and message with the registration suffix appended, an orange neutral button and
 * the shared dismiss listener. Pending transitions are cleared on pause so leaving the screen has
 * no animation.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.solvidor.TimeToCall.R;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;

public class RoamingBalance extends SolvidorActivity
{
	public static void showNoBalance(Context context)
    {
    	Intent intent = new Intent(context, RoamingBalance.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.putExtra("noBalance", true);
    	context.startActivity(intent);
    }
    
    public static void showLowBalance(Context context)
    {
    	Intent intent = new Intent(context, RoamingBalance.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.putExtra("lowBalance", true);
    	context.startActivity(intent);
    }
	
    /**
     * A single dismiss listener, created with the activity, serves both balance dialogs.
     */
    private DialogInterface.OnDismissListener dismissListener = new BalanceDismissListener(this); 
    
	@Override
	public void initContent(Bundle savedInstanceState)
	{
	    Intent intent = getIntent();
	    
	    // Only the presence of an extra is checked, not its value. If both extras are present,
	    // noBalance wins, and an intent with neither shows no dialog.
	    if (intent.hasExtra("noBalance"))
	    {
	    	showDialog(0);
	    }
	    else if (intent.hasExtra("lowBalance"))
	    {
	    	showDialog(2);
	    }
	}
		
	@Override
    protected Dialog onCreateDialog(int id)
    {
	    ProgressDialogBuilder dialog = new ProgressDialogBuilder(this, R.style.solvidor_dialog);
		LocalizedStrings resources = AppStrings.getInstance();
		// The suffix is concatenated with no separator, so any spacing must already be in the
		// message or the suffix.
		String suffix = RoamingServiceRegistration.getSuffix();
    	
	    switch (id)
		{
		case 0:
			dialog
				.setMessage(resources.get("ROAMING_BALANCE_DIALOG_NO_BALANCE_MESSAGE") + suffix)
				.setCloseable(true)
				.setNeutralButton(resources.get("ROAMING_BALANCE_DIALOG_NO_BALANCE_NEUTRAL"), new NoBalanceNeutralListener(this), R.drawable.solvidor_button_orange)
				.setCloseable(true)
				.setOnDismissListener(dismissListener);
			
			dialog.setTitle(resources.get("ROAMING_BALANCE_DIALOG_NO_BALANCE_TITLE"), false);
			break;
		
		case 2:
			dialog
				.setMessage(resources.get("ROAMING_BALANCE_DIALOG_LOW_BALANCE_MESSAGE") + suffix)
				.setCloseable(true)
				.setNeutralButton(resources.get("ROAMING_BALANCE_DIALOG_LOW_BALANCE_NEUTRAL"), new LowBalanceNeutralListener(this), R.drawable.solvidor_button_orange)
				.setCloseable(true)
				.setOnDismissListener(dismissListener);
			
			dialog.setTitle(resources.get("ROAMING_BALANCE_DIALOG_LOW_BALANCE_TITLE"), false);
			break;
		}
	    
	    return dialog;
    }
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Passing zero for both animations removes the transition whenever this activity pauses.
		overridePendingTransition(0, 0);
	}
}
