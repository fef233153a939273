package com.google.android.gms.wearable;

/**
 * Stand-in for a Wearable node (obfuscated name l), a connected device: a() is its id.
 */
public final class l {

    private final String id;

    public l(String id) {
        this.id = id;
    }

    public String a() {
        return id;
    }
}
