package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' API key type (an API a client is built for). Play services
 * are not part of this build; see k.
 */
public final class Api {
    final String name;

    public Api(String name) {
        this.name = name;
    }
}
