package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient.Builder (obfuscated name l): collects the
 * APIs and the connection callbacks, b() builds the client.
 */
public class l {

    private final List<k.ConnectionCallbacks> callbacks = new ArrayList<k.ConnectionCallbacks>();

    public l(Context context) {
    }

    public l a(Api api) {
        return this;
    }

    public l a(k.ConnectionCallbacks callback) {
        callbacks.add(callback);
        return this;
    }

    public l a(k.OnConnectionFailedListener listener) {
        return this;
    }

    public k b() {
        return new k(callbacks);
    }
}
