/*
 * Animation callback for InCall. Only the end event acts, refreshing the headers with the tag
 * "fadeOut".
 */
package com.solvidor.TimeToCall.Activities;

import android.view.animation.Animation;

/**
 * Redraws InCall's headers once the quick fade-out ends.
 */
class FadeOutListener implements Animation.AnimationListener {
	private final InCall activity;

	FadeOutListener(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Runs on the UI thread once the animation finishes, so InCall's views can be touched
	 * directly.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		InCall.refreshRemoteHeaders(activity, "fadeOut");
	}
}
