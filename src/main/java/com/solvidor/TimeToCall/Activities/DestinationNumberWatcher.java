package com.solvidor.TimeToCall.Activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * A changed number hides the rate shown for the previous one; Check needs a number.
 */
class DestinationNumberWatcher implements TextWatcher
{
    private final Rates rates;

    DestinationNumberWatcher(Rates rates)
    {
        this.rates = rates;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        rates.resultLayout.setVisibility(View.GONE);
        rates.checkButton.setEnabled(s.length() > 0);
    }
}
