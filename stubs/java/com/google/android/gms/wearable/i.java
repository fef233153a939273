package com.google.android.gms.wearable;

/**
 * Stand-in for the Wearable message listener (obfuscated name i): a(event) receives a message.
 */
public interface i {
    void a(k event);
}
