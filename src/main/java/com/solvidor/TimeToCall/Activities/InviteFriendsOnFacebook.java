/*
 * Sends a request with a localized invite message once the FacebookManager base calls
 * onFacebookReady, then reports the outcome as a toast. A non-empty result bundle counts as sent.
 * An empty bundle or the no-argument callback counts as cancelled. An error shows its message.
 * Those three finish the activity, while the dialog-error callback only shows dialog 1 and leaves
 * it open.
 */
package com.solvidor.TimeToCall.Activities;

import android.os.Bundle;
import android.widget.Toast;

import com.solvidor.infrastructure.localization.AppStrings;

public class InviteFriendsOnFacebook extends FacebookManager implements
		com.b.a.d {


	@Override
	protected void onFacebookReady() {
		Bundle params = new Bundle();

		params.putString("message", AppStrings.getText("INVITE_FRIENDS_ON_FACEBOOK_MSG"));

		facebook.a(this, "apprequests", params,  this);
	}

	@Override
	public void a(Bundle values) {
		String toastMsg;
		String successMsg = AppStrings.getText("INVITE_FRIENDS_ON_FACEBOOK_REQUEST_SENT");
		String cancelMsg = AppStrings.getText("INVITE_FRIENDS_ON_FACEBOOK_REQUEST_CANCELLED");
		if (!values.isEmpty())
		{
			toastMsg = successMsg;
		}
		else
		{
			toastMsg = cancelMsg;	
		}
		Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
		finish();
		
	}

	@Override
	public void a(com.b.a.e error) {
		String message=AppStrings.getText("INVITE_FRIENDS_ON_FACEBOOK_ERROR");
		// The error text is appended directly after the localized prefix, with no separator added.
		message+=error.getMessage();
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void a() {
		String cancelMsg=AppStrings.getText("INVITE_FRIENDS_ON_FACEBOOK_REQUEST_CANCELLED");
		Toast.makeText(getApplicationContext(), cancelMsg, Toast.LENGTH_SHORT).show();
		finish();
	}

	

	@Override
    public void a(com.b.a.a dialogError) {
		showDialog(1);
    }


}
