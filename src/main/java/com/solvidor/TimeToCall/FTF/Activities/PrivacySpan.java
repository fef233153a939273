/*
 * Opens PrivacyPolicyActivity from the given activity whenever the linked text is tapped; the
 * tapped widget is not used.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solvidor.TimeToCall.Activities.PrivacyPolicyActivity;

/** Link to the privacy policy. */
class PrivacySpan extends ClickableSpan {

	private final Activity activity;

	PrivacySpan(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
	}
}
