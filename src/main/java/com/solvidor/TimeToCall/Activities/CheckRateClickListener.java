/*
 * Hides the keyboard, converts the typed number to E.164 and starts a RateLookupTask for it,
 * keeping the task in rates.lookupTask.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.Contacts.PhoneFormatHelper;

/**
 * Looks up the rate of the typed number; no number at all is invalid.
 */
class CheckRateClickListener implements View.OnClickListener
{
    private final Rates rates;

    CheckRateClickListener(Rates rates)
    {
        this.rates = rates;
    }

    @Override
    public void onClick(View v)
    {
        rates.inputMethodManager.hideSoftInputFromWindow(rates.destinationNumber.getWindowToken(), 0);
        String e164 = PhoneFormatHelper.getInstance().toE164(rates.destinationNumber.getText().toString());
        // A result that is empty once plus signs are removed, such as "+", shows dialog 1 instead
        // of a lookup.
        if (e164.replace("+", "").length() == 0)
        {
            rates.showDialog(1);
            return;
        }
        rates.lookupTask = new RateLookupTask(rates, e164).execute();
    }
}
