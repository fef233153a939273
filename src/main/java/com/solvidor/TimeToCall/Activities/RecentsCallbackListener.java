package com.solvidor.TimeToCall.Activities;

import com.solvidor.TimeToCall.calls.CallType;
import com.solvidor.TimeToCall.calls.CallbackListener;

/**
 * An action the number can't take (it is no app user's) offers to invite them.
 */
class RecentsCallbackListener implements CallbackListener
{
    private final RecentsContactExpandedActivity activity;

    RecentsCallbackListener(RecentsContactExpandedActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onActionDone(CallType type, boolean success)
    {
        if (!success)
        {
            activity.showDialog(3);
        }
    }
}
