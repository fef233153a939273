/*
 * Builds a PUT to /MessageServlet that reports a batch of sync actions on messages. The body names
 * the account by SIP username and security token. It lists each message as an object with
 * messageId and requestType, where requestType is the enum constant's name. An empty collection
 * yields an empty list, and the reply is parsed by PutMessagesResponse.
 */
package com.solvidor.messaging.proxies;

import com.solvidor.api.account.IAccountData;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.BaseRequest;
import com.solvidor.infrastructure.network.HttpMethod;
import com.solvidor.messaging.AppSession;
import com.solvidor.infrastructure.network.ServerConfig;
import com.solvidor.messaging.proxies.data.SyncMessageProxy;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONStringer;

public class PutMessagesRequest extends BaseRequest<PutMessagesResponse>{
	
	public PutMessagesRequest(Collection<SyncMessageProxy> messages) {
		super("PutMessagesRequest", HttpMethod.PUT);
		setRequestBaseURL(ServerConfig.getBaseUrl() + "/MessageServlet");
		JSONStringer json = new JSONStringer();
		IAccountData accountInfo = AppSession.getInstance().getSession().getAccountInfo();		
		try{
			json.object().key("from").value(accountInfo.getSipData().getUsername())
			.key("securityToken").value(accountInfo.getSecurityToken())
			.key("list").array();
			// The collection's iteration order sets the order of the list entries.
			for (SyncMessageProxy msg : messages){
				json.object().key("messageId").value(msg.MessageID).key("requestType").value(msg.RequestType.name()).endObject();
			}
			json.endArray().endObject();
			setBody(json.toString());
			
		}catch(JSONException ex){
			Logger.getInstance().log(LogCategory.NETWORK, "", ex);			
		}
	}

	@Override
	protected PutMessagesResponse createResponseObject() {
		return new PutMessagesResponse();
	}	

}
