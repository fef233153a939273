/*
 * Keeps one process-wide context; init stores the application context of whatever it is given, so
 * passing an Activity does not keep that Activity alive.
 */
package com.solvidor.infrastructure.core;

import android.content.Context;

/**
 * Keeps the application context for the infrastructure classes.
 */
public class AppServices {

    private static final AppServices instance = new AppServices();

    private Context context;

    public static AppServices getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
