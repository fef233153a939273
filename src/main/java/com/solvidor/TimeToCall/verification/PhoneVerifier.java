package com.solvidor.TimeToCall.verification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solvidor.TimeToCall.FTF.Activities.PhoneNumberVerificationActivity;
import com.solvidor.TimeToCall.credentials.PhoneNumber;
import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;

/**
 * Keeps the account's phone number verified: an account whose status the server gives as
 * UNREGISTERED has a number still to verify, and verify() opens the PIN screen for it unless a
 * verification is already under way.
 */
public class PhoneVerifier {

	private static final PhoneVerifier instance = new PhoneVerifier();

	private boolean pending;

	public static PhoneVerifier getInstance() {
		return instance;
	}

	/** Nothing pending after a start. */
	public void init(Context context) {
		pending = false;
	}

	/** A verification started from activity; verify() leaves it alone until it ends. */
	public void register(Activity activity) {
		Logger.getInstance().info(LogCategory.ACCOUNT, "PhoneVerifier.register " + activity.getClass().getSimpleName());
		pending = true;
	}

	public void verify(Activity activity) {
		AccountManager2 account = AccountManager2.getInstance();
		if (pending || !account.isRegistered() || !"UNREGISTERED".equals(account.getStatus())) {
			return;
		}
		pending = true;
		Intent intent = new Intent(activity, PhoneNumberVerificationActivity.class);
		intent.putExtra("new_phone_number", new PhoneNumber(account.getPhoneNumber()));
		activity.startActivity(intent);
	}

	/** The number was verified (or the account created with it): the status is fetched again. */
	public void onVerified(Activity activity) {
		pending = false;
		refresh();
	}

	/** The account was upgraded: its status and email are fetched again. */
	public void onUpgradeFinished(Activity activity) {
		refresh();
	}

	private void refresh() {
		if (AccountManager2.getInstance().isRegistered()) {
			AccountManager2.getInstance().requestUserInfo();
		}
	}
}
