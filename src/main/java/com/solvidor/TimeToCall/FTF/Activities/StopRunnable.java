package com.solvidor.TimeToCall.FTF.Activities;

/**
 * Runs after the splash stops once Main is up: the splash leaves the back stack.
 */
class StopRunnable implements Runnable {
    private final SplashActivity activity;

    StopRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
