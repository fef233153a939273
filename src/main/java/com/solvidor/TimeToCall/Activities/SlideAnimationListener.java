/*
 * When the recorder's slide-out animation ends, the panel is hidden and the activity finishes.
 * SendTask starts this animation, so the screen only closes after the panel has slid away.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;
import android.view.animation.Animation;

/**
 * The recorder closes once its panel has slid out.
 */
class SlideAnimationListener implements Animation.AnimationListener {
	private final AudioRecorderActivity activity;

	SlideAnimationListener(AudioRecorderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The panel is set to GONE before finish. This keeps it from reappearing at its start
		// position while the activity closes.
		activity.background.setVisibility(View.GONE);
		activity.finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
