package com.solvidor.TimeToCall.Messages2;

import android.view.View;

/**
 * Without credit the off-net thread cannot be used, so it closes.
 */
class NoBalanceCancelListener implements View.OnClickListener {
	private final Messages2ThreadActivity activity;

	NoBalanceCancelListener(Messages2ThreadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
