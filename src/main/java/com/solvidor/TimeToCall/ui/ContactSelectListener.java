package com.solvidor.TimeToCall.ui;

import com.solvidor.TimeToCall.Contacts.ContactEntry;

/**
 * Told which contact the user tapped in a ContactsFragment.
 */
public interface ContactSelectListener {

    void onContactSelected(ContactEntry contact);
}
