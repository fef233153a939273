/*
 * Stores a config value as an int. Text like "2.5" or out of int range is skipped, because
 * ConfigValue.set catches the NumberFormatException.
 */
package com.solvidor.infrastructure.util;

import android.content.SharedPreferences;

public class IntConfigValue extends ConfigValue {

    public IntConfigValue(String key) {
        super(key);
    }

    @Override
    protected void put(SharedPreferences.Editor to, String name, String text) {
        to.putInt(name, Integer.parseInt(text));
    }
}
