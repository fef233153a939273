/*
 * Turns the body of a successful get-messages reply into RecievedMessageProxy objects in Messages.
 * A JsonReader streams the top-level object, skips the name of its first field and walks that
 * array. Each element is read with Gson into a MessageGson and copied into a proxy. Missed calls
 * get a MissedCallType from their data JSON. Other messages may go through parseGroupMessage,
 * which can drop them, and then parseAttachment unless parseGroupMessage marked them as system
 * messages.
 */
package com.solvidor.messaging.proxies;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.NetworkResponse;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.util.Base64Encoder;
import com.solvidor.infrastructure.util.DebugUtils;
import com.solvidor.infrastructure.util.MethodTrace;
import com.solvidor.infrastructure.util.StringUtils;
import com.solvidor.messaging.GroupData;
import com.solvidor.messaging.GroupMessageHelper;
import com.solvidor.messaging.MissedCallType;
import com.solvidor.TimeToCall.ARS.Ver3.Proxies.Data.Messages.group.GroupJsonData;
import com.solvidor.messaging.proxies.data.MessageGson;
import com.solvidor.messaging.proxies.data.RecievedMessageProxy;
import com.solvidor.messaging.proxies.data.RecievedMessageProxy.eMessageReadStatus;
import com.solvidor.messaging.proxies.data.RecievedMessageProxy.eMessageType;
import com.solvidor.TimeToCall.ARS.Ver3.Proxies.Data.Messages.group.SystemGroupData;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMessagesResponse extends NetworkResponse {

	/**
	 * Filled in array order by handleOKResponse; it stays empty unless the reply code is 200.
	 */
	public List<RecievedMessageProxy> Messages = new ArrayList<RecievedMessageProxy>();
	/**
	 * Ends as the creation time of the last array element read, including elements later dropped
	 * as group messages. It is not the maximum over the batch.
	 */
	public long LastMessageDate;

	public GetMessagesResponse() {
		super("GetMessagesResponse");
	}

	/**
	 * Empty override, so this hook logs nothing for this response.
	 */
	@Override
	protected void logResponse(int responseCode) {
	}

	@Override
	protected void handleOKResponse(HttpResponseCode responseCode) {
		super.handleOKResponse(responseCode);
        MethodTrace functionTrace = new MethodTrace(this, "Messages_Get_Response");
		// Only 200 is handled; any other code just ends the trace with Messages empty.
		switch (getResponseCode()){
		case OK_200:
			// Any exception reaches the outer catch and ends the loop. Proxies added before that
			// point stay in Messages.
			try{

                JsonReader reader = new JsonReader(new InputStreamReader(getRawResponseBody()));
                // Assumes the messages array is the first field of the object; its name is read
                // and ignored, whatever it is.
                reader.beginObject();

			    // the name of the messages array
                reader.nextName();

				// the messages array
				reader.beginArray();

				Gson gson = new Gson();
				while (reader.hasNext()) {
					MessageGson msg = gson.fromJson(reader, MessageGson.class);
					Logger.getInstance().log(LogCategory.NETWORK, msg.toString());
					RecievedMessageProxy proxy = new RecievedMessageProxy();
					proxy.AttachmentsCount = msg.attachmentsCount;
					proxy.Body = msg.body;
					proxy.CreationTime = Long.toString(msg.creationTime);
					proxy.DeviceIp = msg.deviceIp;
					proxy.Direction = RecievedMessageProxy.eDirection.getDirection(msg.direction);
					proxy.LastModifyTime = Long.toString(msg.lastModifyTime);
					proxy.MessageId = Long.toString(msg.messageId);
					proxy.MessageType = RecievedMessageProxy.eMessageType.getMessageType(msg.messageType);
					proxy.SubType = msg.subType;
					proxy.ToSolvidorId = msg.to;
					proxy.Push = msg.push;
					proxy.SendTime = Long.toString(msg.sendTime);
					proxy.Status = msg.status;
					proxy.ReadStatus = eMessageReadStatus.getReadStatus(msg.userStatus);
					// Both sender fields pass through DebugUtils.sanitize before being stored.
					proxy.FromSolvidorId = DebugUtils.sanitize(msg.from);
					proxy.FromDisplayName = DebugUtils.sanitize(msg.fromDisplayName);
					proxy.IconfSeqID = msg.iconfSeqIDd;
					proxy.SendType = msg.getSendType();

					// Runs before any message is skipped, so a dropped group message still moves
					// LastMessageDate.
					LastMessageDate = Long.parseLong(proxy.CreationTime);

					if (proxy.MessageType == eMessageType.MissedCall){
						if (!StringUtils.isEmpty(msg.data)){
							try{
								JSONObject assetObj = new JSONObject(msg.data);
								String caller = assetObj.optString("type", "");
								String callerType = assetObj.optString("callertype", "");
								// Missed_Onnet is the default when "callertype" is missing or
								// matches none of the three values below.
								MissedCallType missedCalltype = MissedCallType.Missed_Onnet;
								
								if (callerType.equalsIgnoreCase("onnet")){
									missedCalltype = MissedCallType.Missed_Onnet;
								}
								else if (callerType.equalsIgnoreCase("onnet-vdv")){
									missedCalltype = MissedCallType.Missed_Onnet_VDV;
								}
								else if (callerType.equalsIgnoreCase("offnet")){
									missedCalltype = MissedCallType.Missed_Offnet;
								}
								
								// "type" is checked after "callertype" and overrides it. For
								// example, callertype "offnet" with type "rcall" ends as
								// Missed_Roaming, with the sender id moved into FromDisplayName
								// and FromSolvidorId blanked.
								if (caller.equalsIgnoreCase("rcall")){
									// roaming
									proxy.FromDisplayName = proxy.FromSolvidorId;
									proxy.FromSolvidorId = "";
									missedCalltype = MissedCallType.Missed_Roaming;
								}
								else if (caller.equalsIgnoreCase("vdcall")){
									missedCalltype = MissedCallType.Missed_Onnet_Video;
								}
								
								proxy.MissedCallType = missedCalltype;
							}
							catch(Exception e){
								Logger.getInstance().log(LogCategory.NETWORK, "GetMessagesResponse.parseOKResponseBody()", e);
							}
						}
					}
					else{
                        // Short-circuit: parseGroupMessage runs only for group messages, and a
                        // false result skips the message without adding it.
                        if (proxy.isGroupMessage() && !parseGroupMessage(msg, proxy, msg.messageType))
                        {
                            continue;
                        }
                        // isSystemMessage is set by parseGroupMessage when data held a group
                        // object rather than an attachment array, so that data is not parsed as an
                        // attachment.
                        if (!proxy.isSystemMessage)
                        {
                            parseAttachment(msg, proxy);
                        }
                    }

					Messages.add(proxy);
				}
				reader.endArray();
				// end of processing for messages

				reader.endObject();
			}
			catch(Exception e){
				Logger.getInstance().log(LogCategory.NETWORK, "", e);
			}
            break;
		}
		functionTrace.end();
	}

	/**
	 * Returns true by default. Empty data, data starting with "[" (attachment arrays) and
	 * exceptions therefore all keep the message. Only GroupMessageHelper.handleGroupMessage can
	 * return false and drop it.
	 */
	private boolean parseGroupMessage(MessageGson msg, RecievedMessageProxy proxy, String messageType){
		boolean ratVal = true;
		try{
			String jsonData = msg.data;
			if (!StringUtils.isEmpty(jsonData) && !jsonData.startsWith("[")){
				GroupData groupData = new GroupData(jsonData);
				GroupJsonData data = groupData.getJsonData();

				// Set before the helper call, so an exception after this point still leaves the
				// message marked as system and skips attachment parsing.
				proxy.isSystemMessage = true;

				Gson gson = new Gson();

				SystemGroupData system = new SystemGroupData(messageType, data);
				String jsonGroupData = gson.toJson(system);
				
				// The original body is replaced by the Gson JSON of SystemGroupData built from the
				// message type and the group data.
				proxy.Body = jsonGroupData;
				ratVal = GroupMessageHelper.handleGroupMessage(messageType, groupData, jsonData, proxy);
			}
		}
		catch(Exception e){
			Logger.getInstance().log(LogCategory.NETWORK, "GetMessagesResponse.parseGroupMessage()", e);
		}

		Logger.getInstance().log(LogCategory.NETWORK, "Messages_Get_Response.parseGroupMessage() ratVal=" + ratVal);

		return ratVal;

	}

	private final static String KEY_ATTACHMENT_THUMBNAIL = "thumbnail";
	private final static String KEY_ATTACHMENT_METADATA = "metadata";
	private final static String KEY_ATTACHMENT_DATA = "data";
	/**
	 * Expects data to be a JSON array and uses only its first element. Data that is not an array
	 * throws and is logged, leaving the proxy as Gson filled it.
	 */
	private void parseAttachment(MessageGson msg, RecievedMessageProxy proxy){
		try{
			String data = msg.data;
			if (data != null){ // msg contained an attachment
				// the "data" field in the messages JSON can contain an array describing a solvidor attachment
				JSONArray dataArr = new JSONArray(data);
				JSONObject dataObj = dataArr.getJSONObject(0);
				// Set before metadata is read, so a missing "metadata" key throws with the count
				// already 1.
				proxy.AttachmentsCount = 1;
				proxy.attachmentMetadata = dataObj.getString(KEY_ATTACHMENT_METADATA);
				String thumbail = dataObj.optString(KEY_ATTACHMENT_THUMBNAIL, null);
				// A missing thumbnail key leaves Thumbnail unchanged, an empty string sets it to
				// null, and any other value is Base64-decoded.
				if (thumbail != null){
					proxy.Thumbnail = thumbail.length() > 0 ? Base64Encoder.decode(thumbail) : null;
				}
			}
		}
		catch(Exception e){
			Logger.getInstance().log(LogCategory.NETWORK, "", e);
		}
	}

	private final static String KEY_MESSAGE_ID = "messageId";
	private final static String KEY_BODY = "body";
	private final static String KEY_CREATION_TIME = "creationTime";
	private final static String KEY_SEND_TIME = "sendTime";
	private final static String KEY_LAST_MODIFY_TIME = "lastModifyTime";
	private final static String KEY_TO_SOLVIDOR_ID = "to";
	private final static String KEY_FROM_SOLVIDOR_ID = "from";
	private final static String KEY_STATUS = "status";
	private final static String KEY_DIRECTION = "direction";
	private final static String KEY_MESSAGE_TYPE = "messageType";
	private final static String KEY_ICONF_SEQ_ID = "iconfSeqIDd";
	private final static String KEY_USER_STATUS = "userStatus";
	private final static String KEY_ATTACHMENTS_COUNT = "attachmentsCount";
	private final static String KEY_FROM_DISPLAY_NAME = "fromDisplayName";
	private final static String KEY_MESSAGES = "messages";
	private final static String KEY_PUSH = "push";
	private final static String KEY_DEVICE_IP = "deviceIp";
}
