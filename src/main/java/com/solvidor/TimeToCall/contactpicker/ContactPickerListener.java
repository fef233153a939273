package com.solvidor.TimeToCall.contactpicker;

import com.solvidor.TimeToCall.Contacts.ContactEntry;

/**
 * The screen hosting a NewThreadFragment receives the picked contacts.
 */
public interface ContactPickerListener {
	void onContactsSelected(ContactEntry[] selections);
}
