package com.solvidor.TimeToCall.resources;

import android.content.Context;

import com.solvidor.infrastructure.logging.Logger;

/**
 * Start step for the app's resources. The string table is loaded by AppStrings and the rest
 * comes from the APK, so load and init only record the step in the log.
 */
public final class ResourceLoader {

    private ResourceLoader() {
    }

    public static void load() {
        Logger.getInstance().debug("ResourceLoader:load");
    }

    public static void init(Context context) {
        Logger.getInstance().debug("ResourceLoader:init %1$s", context.getPackageName());
    }
}
