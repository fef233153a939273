/*
 * Works on an AsyncTask worker thread. When credentials show a signed-in user, it logs and asks
 * AccountManager2 for fresh user info; otherwise it does nothing.
 */
package com.solvidor.TimeToCall;

import android.content.Context;
import android.os.AsyncTask;

import com.solvidor.TimeToCall.credentials.CredentialsManager;
import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.logging.Logger;

/**
 * Runs after a boot: asks the server for the signed-in user's current account data.
 */
public class StartupTask extends AsyncTask<Void, Void, Void> {

    private final Context context;

    public StartupTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A signed-out user has no account to refresh, so the request is skipped.
        if (CredentialsManager.getInstance().isLoggedIn()) {
            Logger.getInstance().info("StartupTask: refreshing user info for %1$s", context.getPackageName());
            AccountManager2.getInstance().requestUserInfo();
        }
        return null;
    }
}
