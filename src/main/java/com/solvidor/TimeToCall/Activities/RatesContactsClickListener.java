/*
 * Forwards a click from the Rates screen to its openContacts method and holds no state of its own.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Picks the number from the contacts.
 */
class RatesContactsClickListener implements View.OnClickListener
{
    private final Rates rates;

    RatesContactsClickListener(Rates rates)
    {
        this.rates = rates;
    }

    @Override
    public void onClick(View v)
    {
        rates.openContacts();
    }
}
