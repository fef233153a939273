/*
 * Sends an outgoing chat message to the messaging server as a POST, with or without an attachment.
 * postMessage is the entry point. When cloud storage is enabled and the attachment is a video
 * file, it first gets a cloud token and uploads the file to S3; it then posts JSON that names the
 * uploaded key and bucket. Other attachments travel inline as a multipart file part. The
 * constructor picks the URL and API version from the conversation and attachment and builds the
 * JSON once into mBody, and logRequest later masks fields of that same object while logging.
 */
package com.solvidor.messaging.proxies;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.solvidor.api.account.IAccountData;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.BaseRequest;
import com.solvidor.infrastructure.network.HttpMethod;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.util.Base64Encoder;
import com.solvidor.infrastructure.util.MethodTrace;
import com.solvidor.infrastructure.util.StringUtils;
import com.solvidor.messaging.ApiVersion;
import com.solvidor.messaging.AppSession;
import com.solvidor.messaging.Attachment;
import com.solvidor.messaging.AttachmentException;
import com.solvidor.messaging.AttachmentType;
import com.solvidor.messaging.Conversation;
import com.solvidor.messaging.MessageEncoder;
import com.solvidor.messaging.SendType;
import com.solvidor.infrastructure.network.ServerConfig;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PostMessageRequest extends BaseRequest<PostMessageResponse>{
	
    private static final String KEY_MESSAGE_TYPE = "messageType";
    private static final String KEY_COUNTRY_CODE = "countryCode";
    private static final String KEY_BODY = "body";
    private static final String KEY_FROM = "from";
    private static final String KEY_TO = "to";
    private static final String KEY_TRACK_ID = "trackId";
    private static final String KEY_FROM_DISPLAY_NAME = "fromDisplayName";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_DEVICE_IP = "deviceIp";
    private static final String KEY_SECURITY_TOKEN = "securityToken";
    private static final String KEY_SEND_TYPE = "sendType";
    private static final String KEY_API_VERSION = "apiVersion";	
    private static final String KEY_ATTACHMENT_THUMBNAIL = "thumbnail";
    private static final String KEY_ATTACHMENT_METADATA = "metadata";
    private static final String KEY_ATTACHMENT_DATA = "data";    
	private final static int MAX_RETRY = 2;
	public static final String KEY_RETRY = "isRetry";
	/**
	 * JSON built in the constructor and shared with logRequest. setBody is given a string taken
	 * from it at construction, so the temporary edits made while logging do not reach the sent
	 * body.
	 */
	private JSONObject mBody;

    /**
     * Needs an active session, because account data and the device IP are read from AppSession.
     * The body becomes multipart (a JSON "message" part plus an optional "file" part) only when
     * there is an attachment and no cloud token. Otherwise the JSON is sent as a plain string;
     * this covers text-only messages and S3-uploaded videos, whose JSON already lists the uploaded
     * object.
     */
    private PostMessageRequest(Context context, Conversation conversation, String messageText, GetAmazonCloudTokenResponse cloudTokenResponse, long requestId, Attachment attachment, IMessageTransferListener transferHandler){
		super("PostMessageRequest", HttpMethod.POST);
		setRequestBaseURL(getPostMessageURL(conversation, attachment));
		setRequestHeader("Authorization", ServerConfig.getInstance().getAuthorization());
		IAccountData accountInfo = AppSession.getInstance().getSession().getAccountInfo();
		mBody = getJsonBody(
				context,
				accountInfo.getSipData().getUsername(), 
				conversation,
				messageText,
				accountInfo.getSecurityToken(),
				accountInfo.getAccountName(),
				accountInfo.getCountryCode(),
				accountInfo.getAccountId(),
				AppSession.getInstance().getSession().getDeviceIp(),
				attachment,
				cloudTokenResponse,
				getApiVersion(conversation, attachment).getValue());		
		if (attachment != null && cloudTokenResponse == null){
			try{
				MultipartEntity entity = new MultipartEntity();
				entity.addPart("message", new StringBody(mBody.toString(), "application/json", Charset.forName("UTF-8")));
				// A null content body is accepted, and the request then carries only the message
				// part.
				ContentBody contentBody = attachment.getContentBody(requestId, transferHandler);
				if (contentBody != null){
					entity.addPart("file", contentBody);
				}

				setBody(entity);

			}catch(AttachmentException ex){
				Logger.getInstance().log(LogCategory.NETWORK, "PostMessageRequest", ex);
				// A failure to read the attachment ends construction with an unchecked exception,
				// which postMessage logs and rethrows.
				throw new IllegalStateException(ex);

			}catch(UnsupportedEncodingException ex2){
				Logger.getInstance().log(LogCategory.NETWORK, "PostMessageRequest", ex2);
			}
		}else{
			setBody(mBody.toString());
		}		
	}

	@Override
	protected PostMessageResponse createResponseObject() {
		return new PostMessageResponse();
	}
	
	/**
	 * Picks the apiVersion value. Plain text gets Original, and attachments get a version per
	 * type: Audio and Contact share ContactAttachment, and unlisted types get GroupMessaging. Any
	 * group conversation gets GroupMessaging because that check runs last. Example: an Image sent
	 * to a group yields GroupMessaging, and the same Image sent to one contact yields
	 * ImageAttachment.
	 */
	private ApiVersion getApiVersion(Conversation conversation, Attachment attachment){
		ApiVersion apiVersion = ApiVersion.Original;
		if (attachment != null){
			switch (attachment.getType()){
			case Audio:
				apiVersion = ApiVersion.ContactAttachment;
				break;
			case Contact:
				apiVersion = ApiVersion.ContactAttachment;
				break;
			case Image:
				apiVersion = ApiVersion.ImageAttachment;
				break;
			case Location:
				apiVersion = ApiVersion.LocationAttachment;
				break;
			case Video:
				apiVersion = ApiVersion.VideoAttachment;
				break;
			default:
				apiVersion = ApiVersion.GroupMessaging;
				break;
			}
		}
		if (conversation.isGroup()){
			apiVersion = ApiVersion.GroupMessaging;
		}
		return apiVersion;
	}
	
	/**
	 * Groups post to /client/group/<id>, one-to-one videos go to a videomail or videomsg endpoint,
	 * and everything else goes to /MessageServlet under the base URL. For the video case the base
	 * URL's path is swapped out. Example: with a base path of /api, a voicemail video URL keeps
	 * the scheme and host and has /api replaced by /messages/client/onnet/videomail.
	 */
	private static String getPostMessageURL(Conversation conversation, Attachment attachment){
		String path = null;
		if (conversation.isGroup()){
			path = ServerConfig.getBaseUrl() + "/client/group/" + conversation.getId();
		}else{
			try{
				if (attachment != null && attachment.getType() == AttachmentType.Video){
					URL url = new URL(ServerConfig.getBaseUrl());
					path = url.toString().replace(url.getPath(), 
							attachment.isVoiceMail() ? "/messages/client/onnet/videomail" : "/messages/client/onnet/videomsg");
					
				}else{
					path = ServerConfig.getBaseUrl() + "/MessageServlet";
				}				
			}catch(MalformedURLException ex){
				Logger.getInstance().log(LogCategory.NETWORK, "PostMessageRequest.getPostMessageURL()", ex);		
			}
		}
		return path;
	}

	/**
	 * Returns null without sending when an attachment has no metadata, or when the cloud token
	 * request fails or returns anything but 200. Otherwise it returns the result of execute.
	 * transferState starts with the file length as its total, or 0 when there is no file.
	 */
	public static PostMessageResponse postMessage(Context context, Conversation conversation, String message, Attachment attachment, long requestId, final IMessageTransferListener transferHandler){
		AmazonS3Client s3Client = null;
		MessagesTransferState transferState = new MessagesTransferState(requestId, 0, -1, MessagesTransferState.TransferDirection.Upload, 0, 
				attachment != null && attachment.hasFile() ? (int)attachment.getFile().length() : 0);
		try{
			MethodTrace trace = new MethodTrace(PostMessageRequest.class, "PostMessageRequest.postMessage()");
			GetAmazonCloudTokenResponse tokenResponse = null;
			if (attachment != null){
				if (attachment.getMetadata() == null){
					return null;
				}
				if (attachment.hasFile() && attachment.getType() == AttachmentType.Video
						&& ServerConfig.getInstance().isCloudStorageEnabled()){
					GetAmazonCloudTokenRequest getCloudTokenRequest = new GetAmazonCloudTokenRequest(false, 0, attachment.getFile().getName());
					tokenResponse = getCloudTokenRequest.execute();
					if (tokenResponse == null || tokenResponse.getResponseCode() != HttpResponseCode.OK_200){
						return null;
					}
					s3Client = tokenResponse.getAmazonClient();
					Runnable shutdownCommand = new ClientShutdownTask(s3Client);
					// The stall timeout fires on the main looper. ClientShutdownTask then starts a
					// new thread for the shutdown, so the main thread does not run it.
					Handler handler = new Handler(Looper.getMainLooper());
					PutObjectRequest putRequest = new PutObjectRequest(tokenResponse.Bucket, tokenResponse.Key, attachment.getFile());
					putRequest.setProgressListener(new ProgressTimeoutListener(transferHandler, transferState, handler, shutdownCommand));
					// putObject blocks until the upload ends, so the message POST below goes out
					// only after the file is stored.
					s3Client.putObject(putRequest);
				}
			}
			// tokenResponse is non-null only after an S3 upload. The constructor then lists the
			// uploaded key and bucket in the JSON instead of attaching the file.
			PostMessageRequest postMessageRequest = new PostMessageRequest(context, conversation, message, tokenResponse, requestId, attachment, transferHandler);
			PostMessageResponse response = postMessageRequest.execute();
			trace.end();
			return response;

		}catch(Exception ex){
			Logger.getInstance().log(LogCategory.NETWORK, "PostMessageRequest.postMessage() " + ex.toString(), ex);	
			throw ex;
			
		}finally{
			// Shuts the S3 client down on every exit once it was obtained, including when an
			// exception is thrown after it was obtained.
			if (s3Client != null){
				s3Client.shutdown();
			}
		}
	}
	
	
	/**
	 * Returns the message JSON, or null when a JSONException is thrown, which is only logged.
	 * deviceId receives the account ID passed in by the constructor. trackId is a new random UUID
	 * on each call, so two builds of the same message differ.
	 */
	private JSONObject getJsonBody(
			Context context,
			String from, 
			Conversation conversation,
			String messageText,
			String securityToken, 
			String fromDisplayName,
			String countryCode, 
			String deviceId, 
			String deviceIp, 			
			Attachment attachment,
			GetAmazonCloudTokenResponse cloudTokenResponse,
			String apiVersion
			){
		JSONObject messageJson = null;
		JSONStringer json = new JSONStringer();
		try{
			json.object()
			.key(KEY_MESSAGE_TYPE).value("SMS")
			.key(KEY_BODY).value(messageText)
			.key(KEY_DEVICE_ID).value(deviceId)
			.key(KEY_DEVICE_IP).value(MessageEncoder.encodeIp(deviceIp))
			.key(KEY_SECURITY_TOKEN).value(securityToken)
			.key(KEY_FROM).value(from)			
			.key(KEY_TRACK_ID).value(UUID.randomUUID().toString());
			
			if (!conversation.isValid()){				
			}
			
			// The recipient is the encoded conversation ID, which for a group is the group's ID.
			json.key(KEY_TO).value(MessageEncoder.encodeNumber(conversation.getId()))
			.key(KEY_SEND_TYPE).value(SendType.Onnet.getValue());
			
			json.key(KEY_FROM_DISPLAY_NAME).value(fromDisplayName)
			.key(KEY_API_VERSION).value(apiVersion)
			.key("clientVersion").value(AppSession.getInstance().getSession().getClientVersion());
			
			if (attachment != null){
				if (attachment.getType() == AttachmentType.Audio){
					json.key("subType").value("voicemsg");
				}
				// The attachments array appears only for a file uploaded to cloud storage. Inline
				// uploads carry the file as a multipart part instead.
				if (attachment.hasFile() && cloudTokenResponse != null){
					json.key("attachments").array().object()
					.key("key").value(cloudTokenResponse.Key)
					.key("bucket").value(cloudTokenResponse.Bucket)
					.key("fileName").value(attachment.getFile().getName())
					.key("size").value(attachment.getFile().length())
					.key("mimeType").value("application/octet-stream")
					.endObject().endArray();					
				}
				// Thumbnail and metadata go inside an array that is serialized to a string, so
				// "data" holds text rather than a JSON array. A skipped or missing thumbnail is
				// sent as an empty string.
				if (!StringUtils.isEmpty(attachment.getMetadata())){
					byte[] thumbnail = attachment.shouldSkipThumbnail() ? null : attachment.getThumbnail(context, false);
					json.key(KEY_ATTACHMENT_DATA).value(
							new JSONStringer().array().object()
							.key(KEY_ATTACHMENT_THUMBNAIL).value(thumbnail == null ? "" : Base64Encoder.encode(thumbnail))
							.key(KEY_ATTACHMENT_METADATA).value(attachment.getMetadata())
							.endObject().endArray().toString());
				}
			}
			json.endObject();
			messageJson = new JSONObject(json.toString());

		}catch(JSONException ex){
			Logger.getInstance().log(LogCategory.NETWORK, "PostMessageRequest.getJsonBody()", ex);	
		}
		return messageJson;
	}
	
	/**
	 * Logs the body with the text passed through encodeBody and the token shown as ***, then puts
	 * the original values back. A token absent from mBody is neither masked nor restored.
	 */
	@Override
	protected void logRequest()	{		
		try{		
			String msgBody = mBody.optString(KEY_BODY, null);
			String securityToken = mBody.optString(KEY_SECURITY_TOKEN, null);
			mBody.put(KEY_BODY, MessageEncoder.encodeBody(msgBody));
			// keep the token out of the log
			if (securityToken != null){
				mBody.put(KEY_SECURITY_TOKEN, "***");
			}
			Logger.getInstance().log(LogCategory.NETWORK, "PostMessageRequest", mBody.toString());
			mBody.put(KEY_BODY, msgBody);
			if (securityToken != null){
				mBody.put(KEY_SECURITY_TOKEN, securityToken);
			}
			
		}catch(JSONException ex){
			Logger.getInstance().log(LogCategory.NETWORK, "PostMessageRequest.logRequest()", ex);	
		}
	}
}
