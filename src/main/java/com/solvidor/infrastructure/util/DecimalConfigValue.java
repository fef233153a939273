/*
 * Stores a config value as a float. Text Float.parseFloat cannot read throws
 * NumberFormatException, which ConfigValue.set catches, so nothing is written.
 */
package com.solvidor.infrastructure.util;

import android.content.SharedPreferences;

public class DecimalConfigValue extends ConfigValue {

    public DecimalConfigValue(String key) {
        super(key);
    }

    @Override
    protected void put(SharedPreferences.Editor to, String name, String text) {
        to.putFloat(name, Float.parseFloat(text));
    }
}
