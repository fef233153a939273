/*
 * Shows a recent call's other party on a background thread. doInBackground reads the name, E.164
 * number and Solvidor ID extras, asks the sync manager for a matching contact and loads it by its
 * lookup key. When any of those steps fails, it builds a one-number entry from the extras instead.
 * Back on the UI thread, onPostExecute builds the expanded view unless the screen is closing, and
 * wires the invite button to the number picked in it.
 */
package com.solvidor.TimeToCall.Activities;

import android.os.AsyncTask;
import android.view.View;

import com.solvidor.TimeToCall.Contacts.Contact;
import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Contacts.ContactNumber;
import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.TimeToCall.R;
import com.solvidor.infrastructure.util.StringUtils;

import java.util.Collections;
import java.util.HashSet;

/**
 * Shows the other party of a recent call: the device contact when one has their id or number,
 * else the name and number the call came with.
 */
class LoadRecentsTask extends AsyncTask<Void, Void, ContactEntry>
{
    private final RecentsContactExpandedActivity activity;

    LoadRecentsTask(RecentsContactExpandedActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected ContactEntry doInBackground(Void... params)
    {
        String name = activity.getIntent().getStringExtra("contactName");
        String e164 = activity.getIntent().getStringExtra("contactE164");
        String solvidorId = activity.getIntent().getStringExtra("contactSolvidorID");

        ContactSyncManager manager = ContactSyncManager.getInstance();
        // With no sync manager there is nothing to match, and the entry is built from the extras.
        Contact known = manager == null ? null : manager.findContact(solvidorId, e164);
        // A match with no lookup key, or one whose load returns null, also falls through to the
        // entry built from the extras.
        if (known != null && known.lookupKey != null)
        {
            ContactEntry contact = ContactLoadTask.loadContact(known.lookupKey);
            if (contact != null)
            {
                return contact;
            }
        }
        // An empty name falls back to the number, so name "" with e164 "+15551234" gives an entry
        // titled "+15551234".
        ContactEntry contact = new ContactEntry(StringUtils.isEmpty(name) ? e164 : name, null);
        ContactNumber number = new ContactNumber(e164, null, e164);
        // An empty ID is stored as null rather than as "".
        number.solvidorId = StringUtils.isEmpty(solvidorId) ? null : solvidorId;
        contact.addNumber(number);
        return contact;
    }

    @Override
    protected void onPostExecute(ContactEntry contact)
    {
        // The task can finish after the screen has begun closing, so no view is built then.
        if (activity.isFinishing())
        {
            return;
        }
        final ContactExpandedView view = new ContactExpandedView(activity, contact, activity.contactListener, false);
        activity.findViewById(R.id.contacts_expanded_invite).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ContactNumber number = view.getSelectedNumber();
                // With no number selected, a tap does nothing.
                if (number != null)
                {
                    // The set holds only the picked number and replaces any earlier selection.
                    activity.selectedNumbers = new HashSet<String>(Collections.singleton(number.number));
                    activity.showDialog(3);
                }
            }
        });
    }
}
