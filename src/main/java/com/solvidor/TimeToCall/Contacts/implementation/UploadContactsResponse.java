/*
 * Parses the JSON reply to an upload into UploadContactsResponseData, which getResponseData then
 * returns. parseOKResponseBody reports false when the body is null or is not valid JSON, and true
 * otherwise.
 */
package com.solvidor.TimeToCall.Contacts.implementation;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.BaseResponse;

public class UploadContactsResponse extends BaseResponse {

    /**
     * Stays null until parseOKResponseBody has run, and also when that parse throws.
     */
    private UploadContactsResponseData mData = null;

    public UploadContactsResponse() {
        super("UploadContactsResponse");
    }

    @Override
    public boolean parseOKResponseBody() {
        boolean isSuccessful = true;

        String responseBody = getResponseBody();

        if (responseBody == null) {
            Logger.getInstance().logError("UploadContactsResponse:() - response body is null");
            isSuccessful = false;
        }

        Gson gson = new Gson();

        // A null body still reaches this call, but the result is already false from the check
        // above whatever Gson returns.
        try {
            mData = gson.fromJson(responseBody, UploadContactsResponseData.class);

        } catch (JsonSyntaxException e) {
            Logger.getInstance().logError("UploadContactsResponse:() - failed to parse json");
            isSuccessful = false;
        }


        return isSuccessful;
    }

    public static final String UPLOADCONTACTS_ERR_1 = "UPLOADCONTACTS_ERR_1";

    public UploadContactsResponseData getResponseData() {
        return mData;
    }
}
