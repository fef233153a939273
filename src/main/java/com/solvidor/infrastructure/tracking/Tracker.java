package com.solvidor.infrastructure.tracking;

import com.solvidor.infrastructure.logging.Logger;

/**
 * Screen views. No analytics service is part of this build, so a view is written to the log.
 */
public class Tracker {

    private static final Tracker instance = new Tracker();

    public static Tracker getInstance() {
        return instance;
    }

    public void trackScreen(String screenName) {
        Logger.getInstance().info("Tracker: screen %1$s", screenName);
    }
}
