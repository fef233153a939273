/*
 * Builds a GET request for a single message attachment at the server's MessageServlet. The request
 * carries the current session's security token and user id, the message id, the file name, and the
 * client and API versions as URL parameters. Its response type is GetSolvidorAttachmentResponse,
 * which writes the bytes to disk.
 */
package com.solvidor.messaging.proxies;

import com.solvidor.infrastructure.network.HttpMethod;
import com.solvidor.infrastructure.network.NetworkRequest;
import com.solvidor.messaging.AppSession;
import com.solvidor.infrastructure.network.ServerConfig;
import com.solvidor.messaging.UserCredentials;

public class GetSolvidorAttachmentRequest extends NetworkRequest<GetSolvidorAttachmentResponse> {

	public GetSolvidorAttachmentRequest(long messageID, String attachmentFileName) {
		super("GetAttachmentRequest", HttpMethod.GET, false);
		setRequestBaseURL(ServerConfig.getServerUrl() + "/MessageServlet");
		// Requires a logged-in session: credentials, account and user are dereferenced without
		// checks.
		UserCredentials userCredentials = AppSession.getInstance().getUserCredentials();
		addRequestUrlParameter("securityToken", userCredentials.getAccount().getSecurityToken());
		addRequestUrlParameter("solvidorId", userCredentials.getAccount().getUser().getSolvidorId());
		addRequestUrlParameter("requestType", "attachment");
		addRequestUrlParameter("messageId", Long.toString(messageID));
		addRequestUrlParameter("attachmentFileName", attachmentFileName);
		addRequestUrlParameter("clientVersion", userCredentials.getClientVersion());
		addRequestUrlParameter("apiVersion", com.solvidor.messaging.ApiVersion.GroupMessaging.getValue());
		
	}

	@Override
	protected GetSolvidorAttachmentResponse createResponseObject() { 
		return new GetSolvidorAttachmentResponse(); 
	}

}
