package com.solvidor.TimeToCall;

import android.content.Context;

import com.solvidor.infrastructure.logging.Logger;

/**
 * App events. No analytics service is part of this build, so an event is written to the log.
 */
public class Analytics {

    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void init(Context context) {
        Logger.getInstance().debug("Analytics:init");
    }

    public void trackEvent(String category, String action, String label, long value) {
        Logger.getInstance().info("Analytics: event %1$s/%2$s/%3$s/%4$s", category, action, label, value);
    }

    public void trackEvent(String action) {
        trackEvent("App", action, "", 0);
    }
}
