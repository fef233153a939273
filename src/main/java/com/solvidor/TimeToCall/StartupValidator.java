package com.solvidor.TimeToCall;

import android.content.Context;

import com.solvidor.infrastructure.database.DatabaseManager;
import com.solvidor.infrastructure.logging.Logger;

/**
 * Checks that the start left what the screens need: the settings and an open database.
 */
public class StartupValidator {

    private final Context context;

    public StartupValidator(Context context) {
        this.context = context;
    }

    public boolean isValid() {
        boolean valid = Pref.getInstance() != null && DatabaseManager.getDataSource() != null
                && DatabaseManager.getDataSource().isOpen();
        if (!valid) {
            Logger.getInstance().error("StartupValidator: %1$s did not finish its start", context.getPackageName());
        }
        return valid;
    }
}
