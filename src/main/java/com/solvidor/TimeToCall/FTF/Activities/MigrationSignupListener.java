package com.solvidor.TimeToCall.FTF.Activities;

import android.view.View;

/**
 * OK on the dialog for a user the migration could not keep: the sign-up overview opens (request
 * 2; its RESULT_OK leads on to Main).
 */
class MigrationSignupListener implements View.OnClickListener {
    private final SplashActivity activity;

    MigrationSignupListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        OverviewWifoneActivity.launch(activity, 2);
    }
}
