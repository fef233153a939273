package com.solvidor.TimeToCall.contacts_browser;

import com.solvidor.TimeToCall.Contacts.Contact;

/**
 * The activity hosting a ContactBrowserFragment: told which contacts were chosen.
 */
public interface GroupEditListener {

    void onContactsSelected(Contact[] selectedContacts);
}
