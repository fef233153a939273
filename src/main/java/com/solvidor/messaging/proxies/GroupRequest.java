/*
 * Builds the whole POST for a group change in the constructor. The URL ends in the group id, and
 * the Authorization header comes from the server config. The JSON body carries the sender's
 * username, display name, token, the group-messaging API version and the client version, all read
 * from the current app session. Optional parts are added only when their argument is non-null, so
 * one class serves every group message type. The reply is parsed into a PostMessageResponse.
 */
package com.solvidor.messaging.proxies;

import com.solvidor.api.account.IAccountData;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.BaseRequest;
import com.solvidor.infrastructure.network.HttpMethod;
import com.solvidor.infrastructure.network.ServerConfig;
import com.solvidor.infrastructure.util.Base64Encoder;
import com.solvidor.messaging.ApiVersion;
import com.solvidor.messaging.AppSession;
import com.solvidor.messaging.Conversation;
import com.solvidor.messaging.MessageEncoder;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Posts one group change to the group's path: GRP_CREATE with name, icon and members, GRP_NAME
 * with a name, GRP_ICON with a JPEG icon in Base64, GRP_JOIN with members. The server answers 201
 * and sends the event to every member.
 */
public class GroupRequest extends BaseRequest<PostMessageResponse> {

    public GroupRequest(String messageType, String groupId, String name, byte[] icon, Conversation[] members) {
        super("GroupRequest", HttpMethod.POST);
        setRequestBaseURL(ServerConfig.getBaseUrl() + "/client/group/" + groupId);
        setRequestHeader("Authorization", ServerConfig.getInstance().getAuthorization());
        IAccountData account = AppSession.getInstance().getSession().getAccountInfo();
        JSONStringer json = new JSONStringer();
        try {
            json.object()
                    .key("messageType").value(messageType)
                    .key("from").value(account.getSipData().getUsername())
                    .key("fromDisplayName").value(account.getAccountName())
                    .key("securityToken").value(account.getSecurityToken())
                    .key("apiVersion").value(ApiVersion.GroupMessaging.getValue())
                    .key("clientVersion").value(AppSession.getInstance().getSession().getClientVersion());
            // A null name, icon or members array leaves its key out of the body entirely instead
            // of sending a JSON null.
            if (name != null) {
                json.key("name").value(name);
            }
            if (icon != null) {
                json.key("icon").value(Base64Encoder.encode(icon));
            }
            if (members != null) {
                // Each member is sent as its conversation id passed through
                // MessageEncoder.encodeNumber, in array order. An empty array still sends an empty
                // members list.
                json.key("members").array();
                for (Conversation member : members) {
                    json.value(MessageEncoder.encodeNumber(member.getId()));
                }
                json.endArray();
            }
            setBody(json.endObject().toString());
        } catch (JSONException e) {
            Logger.getInstance().log(LogCategory.NETWORK, "GroupRequest", e);
        }
    }

    @Override
    protected PostMessageResponse createResponseObject() {
        return new PostMessageResponse();
    }
}
