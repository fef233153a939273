package com.solvidor.messaging;

/**
 * How a message travels: inside the Solvidor network or out to a phone number. The value is the
 * one the message server uses.
 */
public enum SendType {
    Onnet("onnet"),
    Offnet("offnet");

    private final String value;

    SendType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Unknown or missing values are on-net.
     */
    public static SendType fromValue(String value) {
        return Offnet.value.equalsIgnoreCase(value) ? Offnet : Onnet;
    }
}
