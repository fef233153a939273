package com.solvidor.TimeToCall.Activities;

import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.network.ApiRequest;
import com.solvidor.infrastructure.network.HttpMethod;
import com.solvidor.infrastructure.network.ServerConfig;
import com.solvidor.infrastructure.network.ServerUrl;

/**
 * Asks the server the rate per minute of calls to a number, given as E.164 digits without "+".
 */
class GetRatesRequest extends ApiRequest<GetRatesResponse>
{
    GetRatesRequest(String e164Digits)
    {
        super("GetRatesRequest", HttpMethod.GET, AccountManager2.getInstance().getAuthToken(), true);
        setRequestBaseURL(ServerConfig.getInstance().getUrl(ServerUrl.ARS_SERVER_URL) + "3/getrates/" + e164Digits);
    }

    @Override
    protected GetRatesResponse createResponseObject()
    {
        return new GetRatesResponse();
    }
}
