/*
 * Builds a GET request asking the messaging server for temporary cloud storage credentials for one
 * attachment of one message. It asks for a read token when downloading and a write token when
 * uploading. The endpoint is the configured base URL's scheme and host with its path removed, and
 * the query carries account, message and client details. The matching response type parses the
 * returned credentials.
 */
package com.solvidor.messaging.proxies;

import com.solvidor.api.account.IAccountData;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.BaseRequest;
import com.solvidor.infrastructure.network.HttpMethod;
import com.solvidor.messaging.AppSession;
import com.solvidor.infrastructure.network.ServerConfig;

import java.net.MalformedURLException;
import java.net.URL;

public class GetAmazonCloudTokenRequest extends BaseRequest<GetAmazonCloudTokenResponse> {

    public GetAmazonCloudTokenRequest(boolean isDownload, long messageId, String attachmentFileName) {
        super("GetAmazonCloudTokenRequest", HttpMethod.GET, false);

        try {
            // If the base URL is malformed, the exception is caught below and nothing after this
            // line runs, leaving the request without its URL, parameters or header.
            URL url = new URL(ServerConfig.getBaseUrl());

            IAccountData accountData = AppSession.getInstance().getSession().getAccountData();

            // Removing the path turns a base of scheme, host and path /api into scheme and host
            // followed by /messages/client/token. Every occurrence of the path text is replaced,
            // not only the trailing one.
            setRequestBaseURL(url.toString().replace(url.getPath(), "") + "/messages/client/token");


            addRequestUrlParameter(SECURITY_TOKEN_PARAM_KEY, accountData.getSecurityToken());
            addRequestUrlParameter(VONAGEID_PARAM_KEY, accountData.getSipData().getSolvidorId());
            // isDownload true selects READ_TOKEN, false selects WRITE_TOKEN.
            addRequestUrlParameter(TOKEN_REQUEST_TYPE_PARAM_KEY, isDownload ? TOKEN_TYPE_READ : TOKEN_TYPE_WRITE);

            addRequestUrlParameter(MESSAGE_ID, Long.toString(messageId));
            addRequestUrlParameter(ATTACHMENT_FILENAME, attachmentFileName);
            addRequestUrlParameter(CLIENT_VERSION, AppSession.getInstance().getSession().getClientVersion());

            setRequestHeader(AUTHORIZATION_HEADER, ServerConfig.getInstance().getAuthToken());
        } catch (MalformedURLException e) {
            Logger.getInstance().log(LogCategory.NETWORK, "GetAmazonCloudTokenRequest()", e);
        }
    }

    //region - Public overriden methods

    @Override
    protected GetAmazonCloudTokenResponse createResponseObject() {
        // Supplies the response type that parses the credential and bucket fields.
        return new GetAmazonCloudTokenResponse();
    }

    //endregion

    //region - Private constants

    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String VONAGEID_PARAM_KEY = "solvidorId";
    private static final String SECURITY_TOKEN_PARAM_KEY = "securityToken";
    private static final String TOKEN_REQUEST_TYPE_PARAM_KEY = "requestType";
    private static final String TOKEN_TYPE_READ = "READ_TOKEN";
    private static final String TOKEN_TYPE_WRITE = "WRITE_TOKEN";
    private static final String MESSAGE_ID = "messageId";
    private static final String ATTACHMENT_FILENAME = "attachmentFileName";
    private static final String CLIENT_VERSION = "clientVersion";
    //endregion

}
