package com.solvidor.TimeToCall.Activities;

import com.solvidor.TimeToCall.calls.CallType;
import com.solvidor.TimeToCall.calls.CallbackListener;

/**
 * An action the contact's number can't take (it is no app user's) offers to invite the contact.
 */
class ExpandedContactsCallback implements CallbackListener
{
    private final MainContactExpandedActivity activity;

    ExpandedContactsCallback(MainContactExpandedActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onActionDone(CallType type, boolean success)
    {
        if (!success)
        {
            activity.showDialog(1);
        }
    }
}
