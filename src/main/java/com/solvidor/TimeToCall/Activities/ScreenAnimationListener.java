/*
 * Once an InCall screen animation ends, the dialpad buttons are refreshed with false. This lets
 * the controls be placed for the screen's new layout.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.animation.Animation;

/**
 * Lays out InCall's controls again once a screen animation ends.
 */
class ScreenAnimationListener implements Animation.AnimationListener {
	private final InCall activity;

	ScreenAnimationListener(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// This runs only at the end, because the buttons must be placed for the final position and
		// not for a frame partway through.
		activity.refreshDialpadButtons(false);
	}
}
