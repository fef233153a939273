package com.solvidor.TimeToCall.FTF.Activities;

import com.solvidor.TimeToCall.StartupChecker;

/**
 * Startup result for a user who is not signed in: unless an update is forced, the sign-up
 * overview opens (request 2; its RESULT_OK leads on to Main).
 */
class StartupCallback implements StartupChecker.Callback {
    private final SplashActivity activity;

    StartupCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartupChecked(boolean upgradeDue) {
        if (!activity.isForceUpdateRequired()) {
            OverviewWifoneActivity.launch(activity, 2);
        }
    }
}
