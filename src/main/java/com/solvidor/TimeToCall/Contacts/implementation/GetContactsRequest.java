package com.solvidor.TimeToCall.Contacts.implementation;

import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.network.ApiRequest;
import com.solvidor.infrastructure.network.HttpMethod;
import com.solvidor.infrastructure.network.ServerConfig;
import com.solvidor.infrastructure.network.ServerUrl;

public class GetContactsRequest extends ApiRequest<GetContactsResponse> {


    /**
     * Create request to fetch contacts from server
     *
     * @param phoneNumberE164 phone from which we fetch contacts in E164 format
     * @param type request type, sent as request_type
     * @param subtype sub type, sent as sub_type
     * @param contactTimeStamp timestamp of the last contacts update, sent as last_update_stamp
     */
    public GetContactsRequest(String phoneNumberE164, ContactsRequestType type, ContactsSubType subtype, String contactTimeStamp) {
        // The auth token is read once, at construction time.
        super("GetContactsRequest", HttpMethod.GET, AccountManager2.getInstance().getAuthToken(), true);
        String serverURL = ServerConfig.getInstance().getUrl(ServerUrl.ARS_SERVER_URL);
        // The server URL is joined directly to "3/getcontacts/", so it must end with a separator.
        // For example, "<base>/" becomes "<base>/3/getcontacts/<phone>". The phone is inserted as
        // given.
        String getContactsUrl = String.format("%1$s3/getcontacts/%2$s",
                serverURL,
                phoneNumberE164);

        this.setRequestBaseURL(getContactsUrl);
        // The enum constant names are the values sent, so renaming a constant changes the request.
        this.addRequestUrlParameter("request_type", type.name());
        this.addRequestUrlParameter("sub_type", subtype.name());
        this.addRequestUrlParameter("last_update_stamp", contactTimeStamp);

    }

    @Override
    protected GetContactsResponse createResponseObject() {
        return new GetContactsResponse("GetContactsResponse");
    }

    /**
     * Kind of update requested from the server; the constant name is sent as request_type
     */
    public enum ContactsRequestType {
        F,
        C
    }

    /**
     * Sub type of the request; the constant name is sent as sub_type
     */
    public enum ContactsSubType {
        A,
        O
    }
}
