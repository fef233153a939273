package com.solvidor.infrastructure;

/**
 * Version of the infrastructure classes, shown on the QA build info screen.
 */
public final class InfrastructureVersion {

    private static final String VERSION = "1.0";

    private InfrastructureVersion() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
