package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.content.Intent;

import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Contacts.ContactNumber;
import com.solvidor.TimeToCall.calls.CallActionHandler;
import com.solvidor.TimeToCall.calls.CallType;

/**
 * The picked number goes back, as the "number" extra, to the screen that asked for it.
 */
class RatesContactListener implements CallActionHandler
{
    private final RatesContactExpandedActivity activity;

    RatesContactListener(RatesContactExpandedActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void performAction(ContactEntry contact, ContactNumber number, CallType type)
    {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("number", number.number));
        activity.finish();
    }
}
