package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' Wearable entry point (obfuscated name p): f is the API a
 * client is built for, c the node API, b the message API. No watch is connected in this build.
 */
public final class p {

    public static final Api f = new Api("Wearable.API");
    public static final NodeApi c = new NodeApi();
    public static final MessageApi b = new MessageApi();

    private p() {
    }
}
