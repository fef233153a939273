package com.google.android.gms.wearable;

/**
 * Stand-in for a Wearable message event (obfuscated name k): a() is its path, b() its data.
 */
public final class k {

    private final String path;
    private final byte[] data;

    public k(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String a() {
        return path;
    }

    public byte[] b() {
        return data;
    }
}
