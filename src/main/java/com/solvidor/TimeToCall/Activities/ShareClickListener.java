/*
 * Builds an ACTION_SEND intent with the invite text as plain text. It then shows the system
 * chooser, titled with the ACCOUNT_BUTTON_SHARE string.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.view.View;

import com.solvidor.TimeToCall.routing.ContactsRouter;
import com.solvidor.infrastructure.localization.AppStrings;

/**
 * The share row: offers the app's invite text to any app that shares text.
 */
class ShareClickListener implements View.OnClickListener {
	private final ShareCenter activity;

	ShareClickListener(ShareCenter activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, ContactsRouter.getInstance(activity).getInviteText());
		// The chooser makes the app list appear on every tap, even when the user has already
		// picked a default app for sending text.
		activity.startActivity(Intent.createChooser(share, AppStrings.getString("ACCOUNT_BUTTON_SHARE")));
	}
}
