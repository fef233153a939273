package com.solvidor.infrastructure.util;

import android.content.SharedPreferences;

/**
 * A config value kept under a settings key. The subclass fixes its type; the value may be stored
 * as that type or as its text.
 */
public abstract class ConfigValue {

    private final String key;

    protected ConfigValue(String key) {
        this.key = key;
    }

    /**
     * Copies the value kept under this key in from into to under name, as this type. Does nothing
     * when from has no readable value.
     */
    public void copy(SharedPreferences from, SharedPreferences.Editor to, String name) {
        set(to, name, from.getAll().get(key));
    }

    /**
     * Puts value, of any type or as its text, into to under name as this type. Does nothing when
     * value is null or not readable as this type.
     */
    public void set(SharedPreferences.Editor to, String name, Object value) {
        if (value != null) {
            try {
                put(to, name, String.valueOf(value).trim());
            } catch (NumberFormatException e) {
                // unreadable value: the callers' defaults apply
            }
        }
    }

    protected abstract void put(SharedPreferences.Editor to, String name, String text);
}
