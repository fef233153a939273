package com.solvidor.TimeToCall;

import android.app.Activity;

import com.solvidor.TimeToCall.credentials.CredentialsManager;
import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.config.RemoteConfig;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.StringUtils;

/**
 * The checks made before the first screen after the splash opens. Today that is whether the
 * signed-in user should be offered to upgrade the account (one without an email): again each
 * UPGRADE_INTERVAL_MINUTES after the offer was last dismissed.
 */
public class StartupChecker {

    /**
     * Hears the result of a check on the main thread.
     */
    public interface Callback {
        void onStartupChecked(boolean upgradeDue);
    }

    private static final StartupChecker instance = new StartupChecker();

    public static StartupChecker getInstance() {
        return instance;
    }

    /**
     * The server's settings are fetched first (RemoteConfig), so that the checks and the callback
     * see this start's values.
     */
    public void check(final Activity activity, final Callback callback) {
        RemoteConfig.getInstance().fetch(SolvidorMobile.buildConfigMap(), new Runnable() {
            @Override
            public void run() {
                boolean upgradeDue = isUpgradeDue();
                Logger.getInstance().info("StartupChecker:check %1$s upgradeDue=%2$s", activity.getClass().getSimpleName(), upgradeDue);
                callback.onStartupChecked(upgradeDue);
            }
        });
    }

    private boolean isUpgradeDue() {
        if (!CredentialsManager.getInstance().isLoggedIn() || !StringUtils.isEmpty(AccountManager2.getInstance().getEmail())) {
            return false;
        }
        long lastSeen = Pref.getInstance().getUpgradeScreenLastSeen();
        long interval = RemoteConfig.getInstance().getSettings().getInt("UPGRADE_INTERVAL_MINUTES", 24 * 60) * 60000L;
        return lastSeen < 0 || System.currentTimeMillis() - lastSeen >= interval;
    }
}
