/*
 * Builds a GET search request to the server's MessageServlet for messages created after a given
 * time. It fetches either text messages and group events or incoming missed calls, sorted and
 * paged oldest first. Security token, account id and client version come from the current session,
 * and the paired response type parses the results.
 */
package com.solvidor.messaging.proxies;

import com.solvidor.api.account.IAccountData;
import com.solvidor.infrastructure.network.BaseRequest;
import com.solvidor.infrastructure.network.HttpMethod;
import com.solvidor.messaging.ApiVersion;
import com.solvidor.messaging.AppSession;
import com.solvidor.infrastructure.network.ServerConfig;

public class GetMessagesRequest extends BaseRequest<GetMessagesResponse> {

    /**
     * Chooses which set of message types the search asks for.
     */
    public enum eMessagesType {
        Messaging,
        MissedCalls
    }

    public GetMessagesRequest(long newerTime, eMessagesType type) {
        super("GetMessagesRequest", HttpMethod.GET, false);

        IAccountData accountData = AppSession.getInstance().getSession().getAccountData();

        // Unlike the cloud token request, the base URL's path is kept and the servlet name
        // appended to it.
        setRequestBaseURL(ServerConfig.getBaseUrl() + "/MessageServlet");

        addRequestUrlParameter(SECURITY_TOKEN_PARAM_KEY, accountData.getSecurityToken());
        addRequestUrlParameter(VONAGEID_PARAM_KEY, accountData.getSipData().getSolvidorId());
        addRequestUrlParameter(REQUEST_TYPE_PARAM_KEY, "search");
        // The messageType key is added once per wanted type. Messaging covers plain and group SMS
        // plus group create, join, leave, icon and name events; MissedCalls asks only for missed
        // calls and adds direction "I".
        switch (type) {
            case Messaging:
                addRequestUrlParameter(MESSAGES_TYPE_PARAM_KEY, "SMS");
                addRequestUrlParameter(MESSAGES_TYPE_PARAM_KEY, "GRP_SMS");
                addRequestUrlParameter(MESSAGES_TYPE_PARAM_KEY, "GRP_CREATE");
                addRequestUrlParameter(MESSAGES_TYPE_PARAM_KEY, "GRP_JOIN");
                addRequestUrlParameter(MESSAGES_TYPE_PARAM_KEY, "GRP_LEAVE");
                addRequestUrlParameter(MESSAGES_TYPE_PARAM_KEY, "GRP_ICON");
                addRequestUrlParameter(MESSAGES_TYPE_PARAM_KEY, "GRP_NAME");
                break;

            case MissedCalls:
                addRequestUrlParameter(MESSAGES_TYPE_PARAM_KEY, "MissedCall");
                addRequestUrlParameter(MESSAGE_DIRECTION_PARAM_KEY, "I");
                break;
        }

        // newerTime is sent as a decimal string and paired with timestampType CREATION_TIME below.
        addRequestUrlParameter(NEWER_TIME_PARAM_KEY, Long.toString(newerTime));
        addRequestUrlParameter(TIME_STAMP_TYPE_PARAM_KEY, "CREATION_TIME");
        addRequestUrlParameter(SORT_ORDER_PARAM_KEY, "OLDEST_FIRST");
        addRequestUrlParameter(CLIENT_VERSION_PARAM_KEY, AppSession.getInstance().getSession().getClientVersion());
        addRequestUrlParameter(PAGE_ORDER_PARAM_KEY, "OLDEST_FIRST");
        // apiVersion is taken from ApiVersion.GroupMessaging for every request, whichever type was
        // chosen.
        addRequestUrlParameter(API_VERSION_PARAM_KEY, ApiVersion.GroupMessaging.getValue());
    }

    //region - Public overriden methods

    @Override
    protected GetMessagesResponse createResponseObject() {
        // Supplies the response type that parses the message search results.
        return new GetMessagesResponse();
    }

    //endregion

    //region - Private constants

    private static final String VONAGEID_PARAM_KEY = "solvidorId";
    private static final String SECURITY_TOKEN_PARAM_KEY = "securityToken";
    private static final String REQUEST_TYPE_PARAM_KEY = "requestType";
    private static final String MESSAGES_TYPE_PARAM_KEY = "messageType";
    private static final String MESSAGE_DIRECTION_PARAM_KEY = "messageDirection";
    private static final String NEWER_TIME_PARAM_KEY = "newerTime";
    private static final String TIME_STAMP_TYPE_PARAM_KEY = "timestampType";
    private static final String SORT_ORDER_PARAM_KEY = "sortOrder";
    private static final String PAGE_ORDER_PARAM_KEY = "pageOrder";
    private static final String CLIENT_VERSION_PARAM_KEY = "clientVersion";
    private static final String API_VERSION_PARAM_KEY = "apiVersion";

    //endregion


}
