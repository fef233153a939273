/*
 * Chooses, on a click in MyAccountActivity, between refusing a phone number change and starting
 * the change screen, using the stored roaming registration flag.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.view.View;

import com.solvidor.TimeToCall.FTF.Activities.PhoneNumberActivity;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.account.AccountManager2;

/** Opens the change of phone number, which the roaming service forbids (dialog 10). */
class PhoneNumberClickListener implements View.OnClickListener {

	private final MyAccountActivity activity;

	PhoneNumberClickListener(MyAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (Pref.getInstance().getRoamingServiceRegistrationStatus()) {
			activity.showDialog(10);
		} else {
			Intent intent = new Intent(activity, PhoneNumberActivity.class);
			intent.putExtra("old_phone_number", AccountManager2.getInstance().getPhoneNumber());
			// Request code 1 lets MyAccountActivity recognise this screen's answer in its activity
			// result handling.
			activity.startActivityForResult(intent, 1);
		}
	}
}
