/*
 * Starts a dialer call from the Rates screen with the number stored by the last successful rate
 * lookup; until a lookup succeeds, the click does nothing.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Calls the number whose rate is shown.
 */
class RatesCallClickListener implements View.OnClickListener
{
    private final Rates rates;

    RatesCallClickListener(Rates rates)
    {
        this.rates = rates;
    }

    @Override
    public void onClick(View v)
    {
        if (rates.number != null)
        {
            CallingIntermediate.startDialerCall(rates, rates.number, null, false);
        }
    }
}
