package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.view.View;

/** Opens the share center, where inviting friends earns credit. */
class EarnCreditClickListener implements View.OnClickListener {

	private final MyAccountActivity activity;

	EarnCreditClickListener(MyAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, ShareCenter.class));
	}
}
