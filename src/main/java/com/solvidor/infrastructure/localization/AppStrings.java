/*
 * Exposes one shared LocalizedStrings through static methods; the two instance getters return the
 * same object, and the three string getters all resolve through its getString, so a missing key
 * comes back as the key.
 */
package com.solvidor.infrastructure.localization;

/**
 * The one string table of the app (res/raw/string_table), loaded at start.
 */
public final class AppStrings {

    private static final LocalizedStrings strings = new LocalizedStrings();

    private AppStrings() {
    }

    public static LocalizedStrings getInstance() {
        return strings;
    }

    public static LocalizedStrings getLocalizedStrings() {
        return strings;
    }

    public static String get(String key) {
        return strings.getString(key);
    }

    public static String getString(String key) {
        return strings.getString(key);
    }

    public static String getText(String key) {
        return strings.getString(key);
    }
}
