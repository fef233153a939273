package com.solvidor.TimeToCall.Activities;

import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Contacts.ContactNumber;
import com.solvidor.TimeToCall.calls.CallActionHandler;
import com.solvidor.TimeToCall.calls.CallType;

import java.util.Collections;
import java.util.HashSet;

/**
 * Calls, video-calls or messages the other party of a recent call. A number the action can't
 * reach becomes the one to invite.
 */
class RecentsContactListener implements CallActionHandler
{
    private final RecentsContactExpandedActivity activity;

    RecentsContactListener(RecentsContactExpandedActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void performAction(ContactEntry contact, ContactNumber number, CallType type)
    {
        boolean done = ContactExpandedView.perform(activity, contact, number, type);
        if (!done)
        {
            activity.selectedNumbers = new HashSet<String>(Collections.singleton(number.number));
        }
        activity.callbackListener.onActionDone(type, done);
    }
}
