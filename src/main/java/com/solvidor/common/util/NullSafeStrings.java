package com.solvidor.common.util;

/**
 * String checks that accept null.
 */
public final class NullSafeStrings {

    private NullSafeStrings() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Two nulls are equal.
     */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
