/*
 * Keeps a checked flag and adds state_checked to the view's drawable state, so selector drawables
 * show their checked image; setChecked refreshes the drawable state only when the flag really
 * changes, and toggle goes through setChecked.
 */
package com.solvidor.Shared.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An ImageView with a checked state, shown through state_checked in its drawables.
 */
public class CheckableImageView extends ImageView implements Checkable {
	private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
	private boolean checked = false;

	public CheckableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is asked for so that mergeDrawableStates has room to add state_checked.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (checked) {
			mergeDrawableStates(state, CHECKED_STATE);
		}
		return state;
	}
}
