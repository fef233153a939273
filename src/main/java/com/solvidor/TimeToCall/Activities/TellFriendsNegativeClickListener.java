package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Declines the invite: the dialog is built afresh next time.
 */
class TellFriendsNegativeClickListener implements View.OnClickListener
{
    private final MainContactExpandedActivity activity;

    TellFriendsNegativeClickListener(MainContactExpandedActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.removeDialog(1);
    }
}
