package com.solvidor.TimeToCall;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.solvidor.infrastructure.logging.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Moves the user's data to this version of the app. The state is kept in the settings, so a run
 * that a killed process left Migrating or failed is run again at the next start. A run works off
 * the main thread and reports its result to the listeners on the main thread.
 */
public class MigrationManager {

    private static final String STATE = "migration_state";

    private static MigrationManager instance;

    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<MigrationListener> listeners = new CopyOnWriteArrayList<MigrationListener>();
    private volatile MigrationState state;

    /**
     * Only the first call makes the manager.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new MigrationManager(context.getApplicationContext());
        }
    }

    /**
     * Null until init has run.
     */
    public static MigrationManager getInstance() {
        return instance;
    }

    private MigrationManager(Context context) {
        prefs = context.getSharedPreferences("migration", Context.MODE_PRIVATE);
        state = MigrationState.valueOf(prefs.getString(STATE, MigrationState.Completed.name()));
        if (state != MigrationState.Completed) {
            restart();
        }
    }

    public MigrationState getState() {
        return state;
    }

    public void addListener(MigrationListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(MigrationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs the migration again; the listeners hear how it ended.
     */
    public void restart() {
        setState(MigrationState.Migrating);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MigrationState result = migrate();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setState(result);
                        for (MigrationListener listener : listeners) {
                            listener.onMigrationDone(result);
                        }
                    }
                });
            }
        }, "Migration").start();
    }

    /**
     * This version keeps the settings, the database and the account where the previous one kept
     * them, so there is no data to move.
     */
    private MigrationState migrate() {
        return MigrationState.Completed;
    }

    private void setState(MigrationState newState) {
        Logger.getInstance().info("MigrationManager: state %1$s", newState);
        state = newState;
        prefs.edit().putString(STATE, newState.name()).apply();
    }
}
