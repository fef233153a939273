/*
 * Loads a contact by lookup key off the main thread, then on the main thread builds a
 * ContactExpandedView for it, wires the invite button and hands the intent to the activity's
 * handleCostumeAction. loadContact is static, so it can also be called outside the task.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Contacts.ContactNumber;
import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.TimeToCall.R;

import java.util.Collections;
import java.util.HashSet;

/**
 * Loads the contact that the intent's EXTRA_LOOKUP_KEY names and shows it; then carries out the
 * intent's COSTUME_ACTION, if any. A contact that can't be found closes the screen.
 */
class ContactLoadTask extends AsyncTask<Void, Void, ContactEntry>
{
    private final MainContactExpandedActivity activity;
    private final Intent intent;

    ContactLoadTask(MainContactExpandedActivity activity, Intent intent)
    {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    protected ContactEntry doInBackground(Void... params)
    {
        return loadContact(intent.getStringExtra("EXTRA_LOOKUP_KEY"));
    }

    /**
     * Reads the device contacts first when the manager has not seen this one yet.
     */
    static ContactEntry loadContact(String lookupKey)
    {
        ContactSyncManager manager = ContactSyncManager.getInstance();
        // No manager instance or no lookup key gives null, which closes the screen in
        // onPostExecute.
        if (manager == null || lookupKey == null)
        {
            return null;
        }
        ContactEntry contact = manager.getContact(lookupKey);
        // A miss causes one re-read of the device contacts and a second lookup; a contact still
        // missing yields null.
        if (contact == null)
        {
            manager.readDeviceContacts();
            contact = manager.getContact(lookupKey);
        }
        return contact;
    }

    @Override
    protected void onPostExecute(ContactEntry contact)
    {
        if (contact == null)
        {
            activity.finish();
            return;
        }
        final ContactExpandedView view = new ContactExpandedView(activity, contact, activity.callActionHandler, false);
        activity.findViewById(R.id.contacts_expanded_invite).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ContactNumber number = view.getSelectedNumber();
                if (number != null)
                {
                    // Invite targets only the checked number, stored as a one-element set before
                    // dialog 1 opens; with no checked number nothing happens.
                    activity.selectedNumbers = new HashSet<String>(Collections.singleton(number.number));
                    activity.showDialog(1);
                }
            }
        });
        // Runs last, once the contact view has been built.
        activity.handleCostumeAction(intent, contact);
    }
}
