package com.solvidor.TimeToCall;

import android.app.Application;

import com.solvidor.infrastructure.logging.Logger;

/**
 * First step once the user's data is in place: records the start in the log with the version.
 */
public final class CoreInitializer {

    private CoreInitializer() {
    }

    public static void init(Application app) {
        Logger.getInstance().info("CoreInitializer: version %1$s", Pref.getInstance().getAppVersionName());
    }
}
