package com.solvidor.TimeToCall.Activities;

import android.database.DataSetObserver;

/** Shows MyAccountActivity's credit again when the account data changes. */
class AccountDataObserver extends DataSetObserver {

	private final MyAccountActivity activity;

	AccountDataObserver(MyAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged() {
		activity.updateCredit();
	}
}
