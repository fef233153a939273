package com.solvidor.TimeToCall;

import android.content.Context;

/**
 * Holds the application context from the start on.
 */
public final class AppContextHolder {

    private static Context context;

    private AppContextHolder() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
