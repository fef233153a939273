/*
 * Underlined link text that, when tapped, starts TermsOfServiceActivity from the hosting activity
 * under request code 3, so the result comes back to that activity's onActivityResult.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solvidor.TimeToCall.Activities.TermsOfServiceActivity;

/** Link to the terms of service, opened as request 3. */
class TermsSpan extends ClickableSpan {

	private final Activity activity;

	TermsSpan(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		activity.startActivityForResult(new Intent(activity, TermsOfServiceActivity.class), 3);
	}
}
