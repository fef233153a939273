package com.solvidor.Shared.UI;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Wraps a button's background and darkens it while pressed, and also while selected when
 * selectedIsPressed is set, so the state shows even where the selector has no pressed image.
 */
public class PressedStateDrawable extends LayerDrawable {
	private static final int PRESSED_SHADE = 0x60000000;
	private final boolean selectedIsPressed;

	public PressedStateDrawable(StateListDrawable background, boolean selectedIsPressed) {
		super(new Drawable[] {background});
		this.selectedIsPressed = selectedIsPressed;
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean pressed = false;
		for (int s : state) {
			if (s == android.R.attr.state_pressed || (selectedIsPressed && s == android.R.attr.state_selected)) {
				pressed = true;
			}
		}
		if (pressed) {
			setColorFilter(PRESSED_SHADE, PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
		super.onStateChange(state);
		return true;
	}
}
