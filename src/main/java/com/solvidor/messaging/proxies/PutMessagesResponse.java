/*
 * Parses the reply to a PutMessagesRequest. From the reply's "list" array it keeps only entries
 * whose status is 1, as SyncMessageProxy objects available through getMessages.
 */
package com.solvidor.messaging.proxies;

import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.BaseResponse;
import com.solvidor.infrastructure.util.DebugUtils;
import com.solvidor.messaging.proxies.data.SyncMessageProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PutMessagesResponse extends BaseResponse {
	
	private final ArrayList<SyncMessageProxy> mMessages = new ArrayList<SyncMessageProxy>();
		
	public PutMessagesResponse() {
		super("PutMessagesResponse");
	}

	@Override
	public boolean parseOKResponseBody() {
		boolean parsed = false;
		try{
			JSONObject rspL1 = new JSONObject(getResponseBody());
			JSONArray array = rspL1.getJSONArray("list");
			JSONObject rspL2 = null;
			for (int i = 0; i < array.length(); i++){
				rspL2 =  array.getJSONObject(i);
				// Entries with any other status are skipped. A malformed entry throws, so the
				// method returns false, while entries added before it stay in mMessages.
				if (rspL2.getInt("status") == 1){
					mMessages.add(new SyncMessageProxy(rspL2.getString("messageId"), SyncMessageProxy.eRequestType.getType(rspL2.getString("requestType"))));
				}
			}
			parsed = true;
			
		}catch(JSONException ex){
			Logger.getInstance().error("Error creating PutMessagesResponse: " + DebugUtils.getStackTrace(ex));
		}
		return parsed;
	}
	
	/**
	 * Returns the internal list itself, so callers see the parsed results and can change them.
	 */
	public ArrayList<SyncMessageProxy> getMessages(){
		return mMessages;
	}
}
