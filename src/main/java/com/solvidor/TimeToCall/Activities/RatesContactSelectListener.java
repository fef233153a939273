/*
 * Turns a contact chosen in RatesContactActivity into a request to RatesContactExpandedActivity,
 * passing the contact's lookup id so that screen can list its numbers.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;

import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.ui.ContactSelectListener;

/**
 * A picked contact opens its numbers; the one picked there comes back as request 65.
 */
class RatesContactSelectListener implements ContactSelectListener
{
    private final RatesContactActivity activity;

    RatesContactSelectListener(RatesContactActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onContactSelected(ContactEntry contact)
    {
        Intent intent = new Intent(activity, RatesContactExpandedActivity.class);
        intent.putExtra("EXTRA_LOOKUP_KEY", contact.lookupId);
        // Request code 65 marks the answer, which RatesContactListener fills with the picked
        // number in the "number" extra.
        activity.startActivityForResult(intent, 65);
    }
}
