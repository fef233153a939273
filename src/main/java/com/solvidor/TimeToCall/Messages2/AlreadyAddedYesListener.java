package com.solvidor.TimeToCall.Messages2;

import android.view.View;

/**
 * The contact is in the conversation already: go on with the thread as it is.
 */
class AlreadyAddedYesListener implements View.OnClickListener {
	private final Messages2ThreadActivity activity;

	AlreadyAddedYesListener(Messages2ThreadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.threadFragment.refresh();
	}
}
