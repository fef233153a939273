/*
 * Checkbox handler for the 3GP video notice. It saves the checked state under
 * SKIP_VIDEO_3GP_NOTICE in ThreadFragment's preference file, and ThreadFragment.sendMedia reads
 * that value to decide whether to show dialog 519 again.
 */
package com.solvidor.TimeToCall.Messages2;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * Remembers whether the notice is to be skipped from now on.
 */
class Video3gpSkipListener implements CompoundButton.OnCheckedChangeListener {
	private final Messages2ThreadActivity activity;

	Video3gpSkipListener(Messages2ThreadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		activity.getSharedPreferences(ThreadFragment.PREFS, Context.MODE_PRIVATE).edit().putBoolean(ThreadFragment.SKIP_VIDEO_3GP_NOTICE, isChecked).apply();
	}
}
