package com.solvidor.TimeToCall.FTF.Activities;

import android.view.View;

/**
 * Retry on the migration network-error dialog: runs the migration again.
 */
class MigrationRetryListener implements View.OnClickListener {
    private final SplashActivity activity;

    MigrationRetryListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onConfirmOk();
    }
}
