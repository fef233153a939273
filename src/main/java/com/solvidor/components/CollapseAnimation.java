package com.solvidor.components;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a CollapsableLinearLayout's height: from its full size to 0 while collapsing is set,
 * from 0 back to its full size otherwise.
 */
class CollapseAnimation extends Animation {
	private final CollapsableLinearLayout layout;

	CollapseAnimation(CollapsableLinearLayout layout) {
		this.layout = layout;
		setDuration(300);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float shown = layout.collapsing ? 1 - interpolatedTime : interpolatedTime;
		layout.getLayoutParams().height = (int) (layout.getInitialSize() * shown);
		layout.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
