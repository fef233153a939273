package com.solvidor.TimeToCall.calls;

import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Contacts.ContactNumber;

/**
 * Carries out a call or message action on one number of a contact.
 */
public interface CallActionHandler {
	void performAction(ContactEntry contact, ContactNumber number, CallType type);
}
