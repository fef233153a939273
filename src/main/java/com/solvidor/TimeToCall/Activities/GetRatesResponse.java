/*
 * Parsed body of GetRatesRequest. The fields are filled only by parseOKResponseBody and keep their
 * defaults until then.
 */
package com.solvidor.TimeToCall.Activities;

import com.solvidor.infrastructure.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rate of a destination: {"country", "iso", "prefix", "rate" (per minute), "currency"}.
 */
class GetRatesResponse extends ApiResponse
{
    String country;
    String prefix;
    double rate;
    String currency;

    GetRatesResponse()
    {
        super("GetRatesResponse");
    }

    @Override
    public boolean parseOKResponseBody()
    {
        try
        {
            // A missing key or a non-numeric rate makes the parse fail and return false, and
            // fields read before the failure keep their values. The "iso" key is not read.
            JSONObject json = getJSON();
            country = json.getString("country");
            prefix = json.getString("prefix");
            rate = json.getDouble("rate");
            currency = json.getString("currency");
            return true;
        }
        catch (JSONException e)
        {
            return false;
        }
    }
}
