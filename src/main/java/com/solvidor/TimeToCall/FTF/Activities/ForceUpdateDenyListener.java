package com.solvidor.TimeToCall.FTF.Activities;

import android.view.View;

/**
 * Not now on the force-update dialog: the app cannot run without the update, so it exits.
 */
class ForceUpdateDenyListener implements View.OnClickListener {
    private final SplashActivity activity;

    ForceUpdateDenyListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onConfirmCancel();
    }
}
