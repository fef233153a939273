package com.solvidor.TimeToCall.Activities;

import android.view.inputmethod.InputMethodManager;

/**
 * Opens the keyboard on the number field once the screen is up.
 */
class DestinationNumberRunnable implements Runnable
{
    private final Rates rates;

    DestinationNumberRunnable(Rates rates)
    {
        this.rates = rates;
    }

    @Override
    public void run()
    {
        if (rates.destinationNumber != null && rates.destinationNumber.requestFocus())
        {
            rates.inputMethodManager.showSoftInput(rates.destinationNumber, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
