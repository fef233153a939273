package com.solvidor.components;

import android.os.SystemClock;

/**
 * Posted by FastScrollView a second after the last scroll: fades its scrollbar out over
 * FADE_DURATION ms. While fading, getAlpha falls from 255 to 0, at which point the view hides the
 * scrollbar.
 */
class ScrollbarFader implements Runnable {
	private static final long FADE_DURATION = 200;

	boolean fading;
	private long startTime;
	private final FastScrollView view;

	ScrollbarFader(FastScrollView view) {
		this.view = view;
	}

	int getAlpha() {
		long elapsed = SystemClock.uptimeMillis() - startTime;
		if (elapsed >= FADE_DURATION) {
			return 0;
		}
		return (int) (255 - 255 * elapsed / FADE_DURATION);
	}

	@Override
	public void run() {
		fading = true;
		startTime = SystemClock.uptimeMillis();
		view.invalidate();
	}
}
