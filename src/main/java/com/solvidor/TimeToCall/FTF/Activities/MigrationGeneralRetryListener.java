package com.solvidor.TimeToCall.FTF.Activities;

import android.view.View;

/**
 * Retry on the general migration-error dialog: runs the migration again.
 */
class MigrationGeneralRetryListener implements View.OnClickListener {
    private final SplashActivity activity;

    MigrationGeneralRetryListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onConfirmOk();
    }
}
