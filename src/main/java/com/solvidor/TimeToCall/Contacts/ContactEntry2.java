package com.solvidor.TimeToCall.Contacts;

/**
 * A number that ContactManager writes into a device contact, under its label (header).
 */
public class ContactEntry2 {

    public final String number;
    public final String header;

    public ContactEntry2(String number, String header) {
        this.number = number;
        this.header = header;
    }
}
