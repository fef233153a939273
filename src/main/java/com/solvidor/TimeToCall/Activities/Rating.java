/*
 * Shows a non-cancelable "rate us" dialog inside its own activity. launch starts it in a new task
 * and keeps it out of recents. initContent resets both rating-reminder flags in Pref, sets a
 * localized title and requests dialog 1. onCreateDialog builds that dialog with three buttons, and
 * each button's listener receives this activity. initContent must set resources before the dialog
 * is created, because onCreateDialog reads every label from it.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;

public class Rating extends SolvidorActivity
{
	private LocalizedStrings resources;
	
	@Override
    protected void initContent(Bundle savedInstanceState)
	{
		resources = AppStrings.getInstance();
    	
		// Both reminder flags are cleared each time this screen opens, before the user has pressed
		// any button.
		Pref.getInstance().setRateReminderDismissed(false);
		Pref.getInstance().setRateReminderLater(false);
		setTitle(resources.get("RATING_TITLE"));
		
    	showDialog(1);
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		resources = null;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// The id is ignored, so any id gives the same rating dialog.
		Dialog dialog = new Dialog(this, R.style.rate_us_dialog);
		dialog.setContentView(R.layout.rating_layout);
		
		TextView message = (TextView) dialog.findViewById(R.id.rating_text_view);
		Button rateNowButton = (Button) dialog.findViewById(R.id.rating_btn_rate_now);
		Button rateLaterButton = (Button) dialog.findViewById(R.id.rating_btn_rate_later);
		Button rateDenyButton = (Button) dialog.findViewById(R.id.rating_btn_rate_deny);
				
		message.setText(resources.get("RATING_RATE_US_TEXT"));
		rateNowButton.setText(resources.get("RATING_DIALOG_RATE_NOW"));
		rateLaterButton.setText(resources.get("RATING_REMIND_LATER"));
		rateDenyButton.setText(resources.get("RATING_REMIND_LATER_DENY"));
		
		rateNowButton.setOnClickListener(new RateNowClickListener(this));
		rateLaterButton.setOnClickListener(new RateLaterClickListener(this));		
		rateDenyButton.setOnClickListener(new RateDenyClickListener(this));
		
		// Without cancel, back presses and outside touches leave the dialog open, so it closes
		// only through its buttons.
		dialog.setCancelable(false);
		return dialog;
	}

	public static void launch(Context context)
	{
		Intent intent = new Intent(context, Rating.class);
		// NEW_TASK allows starting from a context that is not an Activity. EXCLUDE_FROM_RECENTS
		// keeps the prompt out of the recent-apps list.
		intent.setFlags(
			Intent.FLAG_ACTIVITY_NEW_TASK |
			Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}
}
