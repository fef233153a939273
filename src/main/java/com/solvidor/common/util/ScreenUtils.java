package com.solvidor.common.util;

import android.app.Activity;

/**
 * Sizes derived from the screen.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * A dialog's width in pixels: 85 % of the screen's width.
     */
    public static int getDialogWidth(Activity activity) {
        return (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f);
    }
}
