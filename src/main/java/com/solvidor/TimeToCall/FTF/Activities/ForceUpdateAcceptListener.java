/*
 * Builds the store address from a localized pattern filled with the package name and opens it in a
 * new task. It then stops the app's services whether or not anything could open the address.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.logging.Logger;

/**
 * Update on the force-update dialog: opens the app's store page and closes the app.
 */
class ForceUpdateAcceptListener implements View.OnClickListener {
    private final SplashActivity activity;
    private final LocalizedStrings strings;

    ForceUpdateAcceptListener(SplashActivity activity, LocalizedStrings strings) {
        this.activity = activity;
        this.strings = strings;
    }

    @Override
    public void onClick(View v) {
        String url = strings.getFormattedString("SPLASH_SCREEN_FORCE_UPDATE_URL", activity.getPackageName());
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the store open in its own task rather than on top of the
            // splash.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // A device with no app for the address only logs a warning; the shutdown below still
            // runs.
            Logger.getInstance().warn("ForceUpdateAcceptListener: nothing opens %1$s", url);
        }
        activity.stopAllServicesOnForceUpdate();
    }
}
