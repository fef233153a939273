package com.solvidor.TimeToCall.FTF.Activities;

/**
 * Runs after a resume when the splash screen is not to be shown: goes on to Main with the
 * launching intent (a later run finishes the splash instead).
 */
class ResumeRunnable implements Runnable {
    private final SplashActivity activity;

    ResumeRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            SplashActivity.startMain(activity, activity.getIntent());
        }
    }
}
