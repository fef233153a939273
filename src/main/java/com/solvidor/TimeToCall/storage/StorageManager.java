package com.solvidor.TimeToCall.storage;

import com.solvidor.infrastructure.database.DataSource;

/**
 * Holds the app's database for the stores that keep their data there.
 */
public class StorageManager {

    private static final StorageManager instance = new StorageManager();

    private DataSource dataSource;

    public static StorageManager getInstance() {
        return instance;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
}
