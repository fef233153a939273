/*
 * expand measures the layout at its parent's width to learn its full height, sets its height to 0,
 * then plays an animation that raises the height on each frame, together with every animation
 * collected by addAnimation.
 */
package com.solvidor.Shared.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout that grows from no height to its full height, running the animations added
 * to it at the same time.
 */
public class ExpandingLinearLayout extends LinearLayout {
	private final List<Animation> animations = new ArrayList<Animation>();

	public ExpandingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Animations started on this layout each time it expands. */
	public void addAnimation(Animation animation) {
		animations.add(animation);
	}

	public void expand(int duration) {
		View parent = (View) getParent();
		int width = parent != null ? parent.getWidth() : 0;
		// With no parent, or a parent not yet laid out (width 0), the width is left unconstrained,
		// so wrapping text may give a different height than after layout.
		measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED,
				MeasureSpec.UNSPECIFIED);
		final int targetHeight = getMeasuredHeight();
		getLayoutParams().height = 0;
		Animation grow = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// For example, with targetHeight 300 at time 0.5 the height is 150; at the end it
				// returns to WRAP_CONTENT so later content changes still resize the layout.
				getLayoutParams().height = interpolatedTime >= 1f ? LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
				requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		grow.setDuration(duration);
		// false lets each added animation keep its own interpolator.
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(grow);
		for (Animation animation : animations) {
			set.addAnimation(animation);
		}
		startAnimation(set);
	}
}
