package com.solvidor.TimeToCall;

/**
 * Told once SolvidorMobile has finished initializing.
 */
public interface ApplicationReadyListener {
    void onApplicationReady(SolvidorMobile app);
}
