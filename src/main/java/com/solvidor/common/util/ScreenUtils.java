package com.solvidor.common.util;

import android.content.Context;

/**
 * Sizes derived from the screen.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * A dialog's width in pixels: 85 % of the screen's width.
     */
    public static int getDialogWidth(Context context) {
        return (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
    }
}
