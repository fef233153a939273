/*
 * Publishes a share post through the inherited facebook object once the base class calls
 * onFacebookReady, then reports the outcome and closes. The text comes from the "facebookMessage"
 * intent extra or a localized fallback, and it is used as both message and description. The a
 * overloads react to each outcome, and onPrepareDialog delays finish() for dialog 1 until the user
 * dismisses it.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.logging.Logger;

public class ShareOnFacebook extends FacebookManager implements com.b.a.d {
	private String description;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		description = getIntent().getStringExtra("facebookMessage");

		// getStringExtra gives null when the launching intent has no such extra.
		if (description == null) {
			description = AppStrings.getString("SHARE_ON_FACEBOOK_DESSCRIPTION");
		}
	}

	@Override
	protected void onFacebookReady() {

		try {
			Bundle params = new Bundle();
			params.putString("message", description);
			params.putString("description", description);
			params.putString("name", AppStrings.getString("SHARE_ON_FACEBOOK_NAME"));
			params.putString("link", AppStrings.getString("SHARE_ON_FACEBOOK_LINK"));
			params.putString("picture", AppStrings.getString("SHARE_ON_FACEBOOK_IMAGE"));

			// Passing this as the last argument makes the a overloads below receive the result.
			facebook.a(this, "stream.publish", params, this);

		} catch (Exception e) {
			// An exception is only logged, so no dialog appears and the activity stays open.
			Logger.getInstance().debug("ShareOnFacebook " + e.getMessage());
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Only dialog 1 gets the dismiss listener, and it is set again each time the dialog is
		// prepared.
		if (id == 1) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					finish();
				}
			});
		}
	}

	/**
	 * Success shows dialog 0 and finishes; an error shows dialog 1, and the activity finishes
	 * once it is gone.
	 */
	@Override
	public void a(Bundle values) {
		showDialog(0);
		finish();
	}

	@Override
	public void a(com.b.a.e error) {
		showDialog(1);
	}

	@Override
	public void a(com.b.a.a error) {
		showDialog(1);

	}

	@Override
	public void a() {
		showToast(AppStrings.getString("SHARE_ON_FACEBOOK_CANCEL"));
		finish();
	}

}
