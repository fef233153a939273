/*
 * Waits for the first layout of InCall's centre buttons, then records the media button icon's
 * intrinsic size and the button's inner size as source and target rectangles and asks InCall to
 * update its dialpad matrix.
 */
package com.solvidor.TimeToCall.Activities;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;

/**
 * Once the centre buttons are laid out, fits their icons into the buttons (InCall.updateDialpadMatrix).
 */
class DialpadLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final InCall activity;

	DialpadLayoutListener(InCall activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		// Removed at once, so this runs a single time.
		activity.centerButtons.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		Drawable icon = activity.mediaButton.getDrawable();
		int width = activity.mediaButton.getWidth() - activity.mediaButton.getPaddingLeft() - activity.mediaButton.getPaddingRight();
		int height = activity.mediaButton.getHeight() - activity.mediaButton.getPaddingTop() - activity.mediaButton.getPaddingBottom();
		// No icon or no room inside the padding skips the update; a 40-pixel-wide button with 20
		// padding on each side gives width 0.
		if (icon == null || width <= 0 || height <= 0) {
			return;
		}
		activity.dialpadSourceRect = new RectF(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		activity.dialpadTargetRect = new RectF(0, 0, width, height);
		activity.updateDialpadMatrix();
	}
}
