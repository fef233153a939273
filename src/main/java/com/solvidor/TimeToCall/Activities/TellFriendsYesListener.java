package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.routing.ContactsRouter;
import com.solvidor.infrastructure.util.DebugUtils;

import java.util.HashSet;

/**
 * Yes on the share center's tell-friends dialog: opens the SMS invite with the app's invite text;
 * the user picks the recipients there.
 */
class TellFriendsYesListener implements View.OnClickListener {
	private final ShareCenter activity;

	TellFriendsYesListener(ShareCenter activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dismissDialog(0);
		activity.startActivity(DebugUtils.createInviteIntent(new HashSet<String>(),
				ContactsRouter.getInstance(activity).getInviteText()));
	}
}
