package com.solvidor.infrastructure.util;

/**
 * Process-wide debug switch, set once at start.
 */
public final class DebugMode {

    private static volatile boolean enabled = false;

    private DebugMode() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
