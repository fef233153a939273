package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.routing.ContactsRouter;
import com.solvidor.infrastructure.util.DebugUtils;

/**
 * Sends the invite text to the recent call's number by SMS (request 0) and records it as invited.
 */
class InviteClickListener2 implements View.OnClickListener
{
    private final RecentsContactExpandedActivity activity;

    InviteClickListener2(RecentsContactExpandedActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        ContactsRouter router = ContactsRouter.getInstance(activity);
        activity.startActivityForResult(DebugUtils.createInviteIntent(activity.selectedNumbers, router.getInviteText()), 0);
        router.saveInvited(activity.selectedNumbers);
    }
}
