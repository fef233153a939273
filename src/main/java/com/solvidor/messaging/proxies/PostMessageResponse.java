/*
 * Reads the server reply to a posted message. Only a 201 reply is parsed, taking messageId and
 * creationTime from the JSON body. Any other code makes parseOKResponseBody return false.
 */
package com.solvidor.messaging.proxies;

import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.BaseResponse;
import com.solvidor.infrastructure.network.HttpResponseCode;

import org.json.JSONException;
import org.json.JSONObject;

public class PostMessageResponse extends BaseResponse{
	
	public long MessageID;	
	/**
	 * Stays -1 until a 201 body containing creationTime is parsed.
	 */
	public long CreationDate = -1;

	public PostMessageResponse() {
		super("PostMessageResponse");		
	}

	@Override
	public boolean parseOKResponseBody() {
		boolean parsed = false;
		switch(getResponseCode()){		
			case OK_201:	
				try {
					JSONObject rspL1 = new JSONObject(getResponseBody());
					MessageID = rspL1.getLong("messageId");
					CreationDate = rspL1.getLong("creationTime");
					parsed = true;
					
				}catch(JSONException ex){			
					Logger.getInstance().log(LogCategory.NETWORK, "PostMessageResponse.parseOKResponseBody()", ex);
			}
			break;			
		}
		return parsed;
	}
	
	/**
	 * Compares enum ordinals, so it relies on every 4xx constant being declared between
	 * Bad_Request_400 and Server_Internal_Error_500. A 400 gives true and a 500 gives false.
	 */
	public boolean isPermanentFailure(){
		return getResponseCode().ordinal() < HttpResponseCode.Server_Internal_Error_500.ordinal()
				&& getResponseCode().ordinal() >= HttpResponseCode.Bad_Request_400.ordinal();
	}

}
