package com.solvidor.infrastructure.util;

import android.util.Base64;

/**
 * Base64 without line breaks, as message thumbnails travel in JSON.
 */
public final class Base64Encoder {

    private Base64Encoder() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
