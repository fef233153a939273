package com.google.android.gms.common.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient (obfuscated name k), built by l. This build
 * has no Play services and no watch: a() (connect) reports the connection to the connection
 * callbacks, and the Wearable APIs (p) find no node; b() disconnects.
 */
public class k {

    /** Told when the client has connected. */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    /** Told when the client could not connect. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(int errorCode);
    }

    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    k(List<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    public void a() {
        if (connected) {
            return;
        }
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void b() {
        connected = false;
    }
}
