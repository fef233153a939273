package com.solvidor.TimeToCall;

/**
 * Told each time a run of the user migration ends, with its result.
 */
public interface MigrationListener {
    void onMigrationDone(MigrationState state);
}
