package com.solvidor.TimeToCall.FTF.Activities;

import android.text.style.ClickableSpan;
import android.view.View;

import com.solvidor.account.AccountManager2;

/**
 * "Log in here": signing in to another account first needs the current one signed out, which
 * dialog 6 asks to confirm; with no account, sign in opens as request 2.
 */
class SignInLinkSpan extends ClickableSpan {

	private final UpgradeOverviewActivity activity;

	SignInLinkSpan(UpgradeOverviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		if (AccountManager2.getInstance().isRegistered()) {
			activity.showDialog(6);
		} else {
			SignInActivity.start(activity, 2, null);
		}
	}
}
