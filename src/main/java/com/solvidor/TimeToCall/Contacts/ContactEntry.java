package com.solvidor.TimeToCall.Contacts;

import java.util.ArrayList;

/**
 * A contact as the screens show it. phoneNumber and solvidorId are those of its first app-user
 * number, or its first number and null when none of its numbers is an app user's.
 */
public class ContactEntry {

    public String name;
    public String displayName;
    public String lookupId;
    public String phoneNumber;
    public String solvidorId;
    public final ArrayList<ContactNumber> numbers = new ArrayList<ContactNumber>();

    public ContactEntry(String name, String lookupId) {
        this.name = name;
        this.displayName = name;
        this.lookupId = lookupId;
    }

    /**
     * The id the contact is uploaded under: its lookup key.
     */
    public String getContactId() {
        return lookupId;
    }

    public void addNumber(ContactNumber number) {
        numbers.add(number);
        if (phoneNumber == null || (solvidorId == null && number.isOnNet())) {
            phoneNumber = number.number;
            solvidorId = number.solvidorId;
        }
    }

    public boolean isOnNet() {
        return solvidorId != null;
    }
}
