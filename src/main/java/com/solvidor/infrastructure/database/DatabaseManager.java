package com.solvidor.infrastructure.database;

import android.content.Context;

/**
 * Holds the app's DataSource, made once at start.
 */
public final class DatabaseManager {

    private static DataSource dataSource;

    private DatabaseManager() {
    }

    /**
     * version must change whenever a table changes.
     */
    public static synchronized void init(Context context, String name, int version) {
        if (dataSource == null) {
            dataSource = new DataSource(context.getApplicationContext(), name, version);
        }
    }

    public static DataSource getDataSource() {
        return dataSource;
    }
}
