package com.solvidor.infrastructure.util;

/**
 * A whole number of minutes.
 */
public class MinutesConfigValue extends IntConfigValue {

    public MinutesConfigValue(String key) {
        super(key);
    }
}
