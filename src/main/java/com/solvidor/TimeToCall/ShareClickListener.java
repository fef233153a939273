/*
 * Picks the share route from the clicked view's id and builds the matching intent with the invite
 * text from ContactsRouter. It starts that intent and then finishes the hosting activity. Any id
 * other than the four known images falls through to a generic text/plain chooser.
 */
package com.solvidor.TimeToCall;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solvidor.TimeToCall.Activities.InviteFriendsOnFacebook;
import com.solvidor.TimeToCall.Activities.ShareOnFacebook;
import com.solvidor.TimeToCall.routing.ContactsRouter;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.util.DebugUtils;

import java.util.HashSet;

/**
 * The images of the share animation: each sends the app's invite text its way (SMS, email,
 * Facebook post or request, any sharing app), then the animation screen closes.
 */
class ShareClickListener implements View.OnClickListener {
	private final Activity activity;

	ShareClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The text is fetched on every click, but the two Facebook routes start their screens
		// without it.
		String text = ContactsRouter.getInstance(activity).getInviteText();
		Intent intent;
		int id = v.getId();
		if (id == R.id.image_sms) {
			intent = DebugUtils.createInviteIntent(new HashSet<String>(), text);
		} else if (id == R.id.image_email) {
			intent = DebugUtils.createEmailIntent(null, activity.getString(R.string.app_name), text);
		} else if (id == R.id.image_facebook_share) {
			intent = new Intent(activity, ShareOnFacebook.class);
		} else if (id == R.id.image_facebook_invite) {
			intent = new Intent(activity, InviteFriendsOnFacebook.class);
		} else {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, text);
			// The chooser offers any app that accepts plain text and is titled with the localized
			// share label.
			intent = Intent.createChooser(share, AppStrings.getString("ACCOUNT_BUTTON_SHARE"));
		}
		activity.startActivity(intent);
		// Finishing right after startActivity takes the animation screen off the back stack, so
		// the user returns past it.
		activity.finish();
	}
}
