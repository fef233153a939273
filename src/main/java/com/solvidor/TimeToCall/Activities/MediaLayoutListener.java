/*
 * Measures the audio route buttons after layout and hands InCall the rectangles that scale their
 * icons. The source is the icon's own size, and the target is the speaker button's inner area. The
 * camera switch button's full size is passed as well.
 */
package com.solvidor.TimeToCall.Activities;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;

/**
 * Once the audio route buttons are laid out, fits their icons into them (InCall.updateMediaMatrix).
 */
class MediaLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final InCall activity;

	MediaLayoutListener(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		// Removed before anything else so it runs once, which also means an early return below is
		// not retried on a later layout.
		activity.mediaLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		Drawable icon = activity.speakerButton.getDrawable();
		// Inner area is the size minus padding: a 120 px wide button with 10 px padding on each
		// side gives 100.
		int width = activity.speakerButton.getWidth() - activity.speakerButton.getPaddingLeft() - activity.speakerButton.getPaddingRight();
		int height = activity.speakerButton.getHeight() - activity.speakerButton.getPaddingTop() - activity.speakerButton.getPaddingBottom();
		// With no icon or no inner room, the rectangles stay as they were and updateMediaMatrix is
		// not called.
		if (icon == null || width <= 0 || height <= 0) {
			return;
		}
		activity.mediaSourceRect = new RectF(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		activity.mediaTargetRect = new RectF(0, 0, width, height);
		activity.cameraSwitchRect = new RectF(0, 0, activity.cameraSwitchButton.getWidth(), activity.cameraSwitchButton.getHeight());
		activity.updateMediaMatrix();
	}
}
