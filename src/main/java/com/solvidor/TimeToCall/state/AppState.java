package com.solvidor.TimeToCall.state;

import com.solvidor.TimeToCall.SolvidorMobile;

/**
 * Whether the app may be used: it is disabled until SolvidorMobile has finished initializing,
 * and stays so when the start failed.
 */
public class AppState {

    private static final AppState instance = new AppState();

    public static AppState getInstance() {
        return instance;
    }

    public boolean isDisabled() {
        SolvidorMobile app = SolvidorMobile.getInstance();
        return app == null || !app.isInitialized();
    }
}
