package com.solvidor.TimeToCall.Activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps touches on the panel from reaching the screen behind it.
 */
class BackgroundTouchListener implements View.OnTouchListener {
	private final AudioRecorderActivity activity;

	BackgroundTouchListener(AudioRecorderActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
