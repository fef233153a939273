package com.solvidor.messaging;

import java.util.Locale;

/**
 * Puts message fields in the form the message server expects, and masks a body for the log.
 */
public final class MessageEncoder {

    private MessageEncoder() {
    }

    /**
     * No address is sent as an empty string.
     */
    public static String encodeIp(String ip) {
        return ip == null ? "" : ip.trim();
    }

    /**
     * Drops the formatting characters of a phone number, e.g. "+1 (555) 010-2000" gives
     * "+15550102000". Solvidor and group ids pass unchanged.
     */
    public static String encodeNumber(String number) {
        return number == null ? null : number.replaceAll("[\\s()\\-.]", "");
    }

    /**
     * Keeps only the first character and the length, e.g. "hello" gives "h_5".
     */
    public static String encodeBody(String body) {
        if (body == null || body.length() == 0) {
            return body;
        }
        return String.format(Locale.ENGLISH, "%c_%d", body.charAt(0), body.length());
    }
}
