package com.solvidor.TimeToCall.FTF.Activities;

import com.solvidor.TimeToCall.StartupChecker;

/**
 * Startup result for a signed-in user after server selection: unless an update is forced, the
 * upgrade offer opens when it is due, else Main with the launching intent.
 */
class ServerSelectionCallback implements StartupChecker.Callback {
    private final SplashActivity activity;

    ServerSelectionCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartupChecked(boolean upgradeDue) {
        if (activity.isForceUpdateRequired()) {
            return;
        }
        if (upgradeDue) {
            activity.openUpgradeOverview();
        } else {
            SplashActivity.startMain(activity, activity.getIntent());
        }
    }
}
