package com.solvidor.TimeToCall.startup;

import android.app.Application;

import com.solvidor.infrastructure.logging.Logger;

/**
 * First step of every start, before the settings are read: logs the device the app runs on.
 */
public final class EarlyInitializer {

    private EarlyInitializer() {
    }

    public static void init(Application app) {
        Logger.getInstance().info("EarlyInitializer: %1$s Android %2$s on %3$s", app.getPackageName(),
                android.os.Build.VERSION.RELEASE, android.os.Build.MODEL);
    }
}
