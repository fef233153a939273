/*
 * Writes a string setting into a SharedPreferences editor under the given name, as this class's
 * override of ConfigValue.put.
 */
package com.solvidor.infrastructure.util;

import android.content.SharedPreferences;

public class StringConfigValue extends ConfigValue {

    public StringConfigValue(String key) {
        super(key);
    }

    @Override
    protected void put(SharedPreferences.Editor to, String name, String text) {
        to.putString(name, text);
    }
}
