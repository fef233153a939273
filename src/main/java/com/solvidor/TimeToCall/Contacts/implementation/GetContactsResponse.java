/*
 * Response for the contacts fetch: once the base class handles a successful reply, a 200 body is
 * parsed with Gson into GetContactsResponseData, which getResponseData returns.
 */
package com.solvidor.TimeToCall.Contacts.implementation;

import com.google.gson.Gson;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.ApiResponse;
import com.solvidor.infrastructure.network.HttpResponseCode;

public class GetContactsResponse extends ApiResponse {
    /* The response data object */
    private GetContactsResponseData mData;

    /**
     * CTOR
     */
    public GetContactsResponse(String requestName) {
        super(requestName);
    }

    @Override
    protected void handleOKResponse(HttpResponseCode responseCode) {
        super.handleOKResponse(responseCode);
        // Other success codes skip parsing and leave mData unset.
        if (responseCode == HttpResponseCode.OK_200) {
            parseJson(this.getResponseBody());
        }
    }

    protected boolean parseJson(String body) {
        boolean success = true;

        try {
            Gson gson = new Gson();
            mData = gson.fromJson(body, GetContactsResponseData.class);
        } catch (Exception ex) {
            Logger.getInstance().logFormatted(LogCategory.NETWORK, "[%1$s] - Exception in parsing response: %2$s", this.getClass().getSimpleName(), ex.getMessage());
            this.setResponseCode(HttpResponseCode.Invalid_Response);
            success = false;
        }
        return success;
    }

    /**
     * Get the GetContactsResponseData for this response which has the list of contact objects
     */
    public GetContactsResponseData getResponseData() {
        // Null when parsing did not run or failed.
        return mData;
    }
}
