package com.solvidor.TimeToCall.setup;

import android.app.Application;
import android.util.DisplayMetrics;

import com.solvidor.TimeToCall.Pref;

/**
 * Stores the device's screen size in the settings at start.
 */
public final class SetupHelper {

    private SetupHelper() {
    }

    public static void init(Application app) {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        Pref.getInstance().setScreenWidth(metrics.widthPixels);
        Pref.getInstance().setScreenHeight(metrics.heightPixels);
    }
}
