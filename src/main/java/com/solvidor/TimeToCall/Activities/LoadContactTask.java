package com.solvidor.TimeToCall.Activities;

import android.os.AsyncTask;

import com.solvidor.TimeToCall.Contacts.ContactEntry;

/**
 * Loads the contact that the intent's EXTRA_LOOKUP_KEY names and lists its numbers to pick from.
 * A contact that can't be found closes the screen.
 */
class LoadContactTask extends AsyncTask<Void, Void, ContactEntry>
{
    private final RatesContactExpandedActivity activity;

    LoadContactTask(RatesContactExpandedActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected ContactEntry doInBackground(Void... params)
    {
        return ContactLoadTask.loadContact(activity.getIntent().getStringExtra("EXTRA_LOOKUP_KEY"));
    }

    @Override
    protected void onPostExecute(ContactEntry contact)
    {
        if (contact == null)
        {
            activity.finish();
            return;
        }
        activity.contactList = contact;
        new ContactExpandedView(activity, contact, activity.contactListener, true);
    }
}
