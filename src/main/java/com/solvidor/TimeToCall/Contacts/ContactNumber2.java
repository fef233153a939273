package com.solvidor.TimeToCall.Contacts;

/**
 * One number of a Contact2 and its type label ("Mobile", "Home", or a custom label).
 */
public class ContactNumber2 {

    private final String number;
    private final String type;

    public ContactNumber2(String number, String type) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }
}
