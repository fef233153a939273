/*
 * Stores a config value as a boolean: text equal to "true", ignoring case, gives true and any
 * other text gives false, so no value is rejected.
 */
package com.solvidor.infrastructure.util;

import android.content.SharedPreferences;

public class BooleanConfigValue extends ConfigValue {

    public BooleanConfigValue(String key) {
        super(key);
    }

    @Override
    protected void put(SharedPreferences.Editor to, String name, String text) {
        to.putBoolean(name, Boolean.parseBoolean(text));
    }
}
