/*
 * Opens the Market screen from the thread activity so the user can buy credit. The thread screen
 * is not finished, so it is shown again when the user comes back.
 */
package com.solvidor.TimeToCall.Messages2;

import android.content.Intent;
import android.view.View;

import com.solvidor.TimeToCall.Activities.Market;

/**
 * Opens the credit store.
 */
class NoBalanceTopUpListener implements View.OnClickListener {
	private final Messages2ThreadActivity activity;

	NoBalanceTopUpListener(Messages2ThreadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, Market.class));
	}
}
