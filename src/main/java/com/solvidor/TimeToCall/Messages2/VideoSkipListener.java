/*
 * Stores the checkbox state under ThreadFragment's skip-video-notice key in its private
 * preferences, so later checks read the user's choice.
 */
package com.solvidor.TimeToCall.Messages2;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * Remembers whether the notice is to be skipped from now on.
 */
class VideoSkipListener implements CompoundButton.OnCheckedChangeListener {
	private final Messages2ThreadActivity activity;

	VideoSkipListener(Messages2ThreadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// apply() updates the in-memory preferences at once and writes to disk in the background.
		activity.getSharedPreferences(ThreadFragment.PREFS, Context.MODE_PRIVATE).edit().putBoolean(ThreadFragment.SKIP_VIDEO_HD_NOTICE, isChecked).apply();
	}
}
