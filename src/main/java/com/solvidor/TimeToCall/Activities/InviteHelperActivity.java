/*
 * Shows a one-time invite help screen when referrals are enabled in Pref, records that it was
 * shown, and returns RESULT_OK when its next action is clicked.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;

public class InviteHelperActivity extends Activity {

	public static void start(Activity activity)
	{
		// RESULT_OK is -1, so this is a negative request code, and Android then starts the
		// activity without returning a result to the caller.
		InviteHelperActivity.startForResult(activity, RESULT_OK);
	}

	public static void startForResult(Activity activity, int requestCode)
	{
		// With referrals disabled nothing starts and the caller gets no signal.
		if((Pref.getInstance().getReferralEnable()))
		{
			activity.startActivityForResult(new Intent(activity, InviteHelperActivity.class), requestCode);
		}
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_helper_activity_layout);
		
		// Marked as shown on creation, whether or not the user ever presses next.
		Pref.getInstance().setInviteHelpShown(true);
		LocalizedStrings strings = AppStrings.getInstance();
		Button nextButton = (Button) findViewById(R.id.invite_helper_next_button);
		nextButton.setText(strings.get("INVITE_HELPER_NEXT_BUTTON"));
	}
	
	/**
	 * The public void onClick(View) signature is the form Android needs for an android:onClick
	 * layout attribute.
	 */
	public void onClick(View v)
	{
		setResult(RESULT_OK);
		this.finish();
	}
}
