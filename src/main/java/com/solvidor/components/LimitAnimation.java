/*
 * Animates a LimitedListView's layout height in a straight line from its height when the animation
 * is set up to the list's initial size. It requests a new layout on every frame, over 300 ms.
 */
package com.solvidor.components;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a LimitedListView's height from where it stands to its recorded limited size.
 */
class LimitAnimation extends Animation {
	private final LimitedListView list;
	private int startHeight;

	LimitAnimation(LimitedListView list) {
		this.list = list;
		setDuration(300);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The height passed in at setup is the starting point, so the animation begins from the
		// list's current size.
		startHeight = height;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// With startHeight 600, an initial size of 200 and an interpolated time of 0.5, the height
		// becomes 600 + (200 - 600) * 0.5 = 400.
		list.getLayoutParams().height = (int) (startHeight + (list.getInitialSize() - startHeight) * interpolatedTime);
		list.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
