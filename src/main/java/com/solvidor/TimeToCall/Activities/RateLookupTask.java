package com.solvidor.TimeToCall.Activities;

import android.os.AsyncTask;
import android.view.View;

import com.solvidor.TimeToCall.R;
import com.solvidor.infrastructure.network.HttpResponseCode;

import java.util.Locale;

/**
 * Looks up the rate of the number in the background, with the loading dialog up, and shows it;
 * a number the server knows no rate for shows the invalid number dialog, any other failure the
 * general error.
 */
class RateLookupTask extends AsyncTask<Void, Void, Boolean>
{
    private final Rates rates;
    private final String e164;
    private GetRatesResponse response;

    RateLookupTask(Rates rates, String e164)
    {
        this.rates = rates;
        this.e164 = e164;
    }

    @Override
    protected void onPreExecute()
    {
        rates.showDialog(0);
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        response = new GetRatesRequest(e164.replace("+", "")).execute();
        return response.getResponseCode() == HttpResponseCode.OK_200;
    }

    @Override
    protected void onPostExecute(Boolean found)
    {
        rates.removeDialog(0);
        if (rates.isFinishing())
        {
            return;
        }
        if (found)
        {
            rates.number = e164;
            rates.countryName.setText(response.country);
            rates.countryFlag.setImageResource(R.drawable.rates_flag);
            rates.rateView.setText(String.format(Locale.US, "%.3f %s", response.rate, response.currency));
            rates.ratePerMinuteView.setText(rates.getString(R.string.rates_per_minute));
            rates.resultLayout.setVisibility(View.VISIBLE);
        }
        else if (response.getResponseCode() == HttpResponseCode.Not_Found_404 || response.getResponseCode() == HttpResponseCode.Bad_Request_400)
        {
            rates.showDialog(1);
        }
        else
        {
            rates.showDialog(3);
        }
    }

    @Override
    protected void onCancelled()
    {
        rates.removeDialog(0);
    }
}
