/*
 * Holds one device contact as read for syncing: a name, a lookup key, a growing list of numbers,
 * and a visibility flag that lets a contact list leave it out.
 */
package com.solvidor.TimeToCall.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact as a ContactsProvider reads it: its name, its lookup key and its numbers.
 */
public class Contact2 {

    private final String name;
    private final String key;
    private final List<ContactNumber2> numbers = new ArrayList<ContactNumber2>();
    /**
     * Starts true. ContactSyncManager.rebuildEntries skips a contact once this is false, but its
     * upload diff still includes the contact.
     */
    private boolean visible = true;

    public Contact2(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public List<ContactNumber2> getNumbers() {
        return numbers;
    }

    public void addNumber(ContactNumber2 number) {
        numbers.add(number);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
