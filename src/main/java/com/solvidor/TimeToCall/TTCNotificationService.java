/*
 * Posts and cancels the app's status-bar notifications: an ongoing service notice, missed calls,
 * new contacts, upgrade and library warnings, roaming expiry, referral credit, rate-limited
 * unsupported-message alerts, and a grouped summary of new chat messages with wearable reply
 * actions. Most single-alert methods build their notification through postNotification, which
 * picks the sound, vibration and badge number and posts only when the notifications preference
 * allows it. Each alert kind uses its own fixed ID, so a later post replaces the earlier one of
 * that kind and the cancel methods can target it. New-message state lives in the static
 * pendingMessages map: notifyNewMessages adds entries and posts the summary, updateNotifyMessages
 * removes entries and reposts or cancels the summary, and buildInboxStyle renders both from the
 * map. A shared local receiver is registered for message, missed-call, read and contact events,
 * and ReplyBroadcastReceiver sends replies entered on a wearable.
 */
package com.solvidor.TimeToCall;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Action;
import android.support.v4.app.NotificationCompat.BigTextStyle;
import android.support.v4.app.NotificationCompat.WearableExtender;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.LocalBroadcastManager;

import com.solvidor.TimeToCall.Activities.Main;
import com.solvidor.TimeToCall.Activities.SplashScreen;
import com.solvidor.TimeToCall.Contacts.Contact;
import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.messaging_ui.IncomingMessagePopup;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.StringUtils;
import com.solvidor.messaging.AppSession;
import com.solvidor.messaging.Conversation;
import com.solvidor.messaging.GroupData;
import com.solvidor.messaging.MessageCursor;
import com.solvidor.messaging.SendType;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;
import android.os.Bundle;

/**
 * All members are static, so the pending-message map, the cached avatar and the opened-chat id are
 * shared by every caller in the process.
 */
public class TTCNotificationService {
	/**
	 * Shared by the summary and the per-message wearable notifications so they stack as one
	 * notification group.
	 */
	public static String groupKey = "group_key_messaging";
	/**
	 * Extra keys under which notifyNewMessages passes the conversation id, sender display name and
	 * message text to IncomingMessagePopup.
	 */
	public static String senderExtra = "SENDER";
	public static String solvidorIdExtra = "SOLVIDOR_ID";
	public static String messageContentExtra = "MESSAGE_CONTENT";
	/**
	 * Messages shown in the summary, keyed by the message tag that also tags each per-message
	 * notification; putting an existing tag again replaces its entry instead of adding one. The
	 * map size drives the summary title, the ticker choice and whether updateNotifyMessages
	 * cancels the summary.
	 */
	private static HashMap<String, PendingMessageNotification> pendingMessages = new HashMap<String, PendingMessageNotification>();
	/**
	 * Held weakly so the decoded default avatar can be garbage collected when nothing else uses
	 * it; notifyNewMessages decodes it again once the reference has been cleared.
	 */
	private static WeakReference<Bitmap> defaultProfileBitmap = new WeakReference<Bitmap>(null);
	/**
	 * Volatile so a value written by setCurrentOpenedChat on one thread is seen by isChatOpened on
	 * another; null means no chat is open.
	 */
	private static volatile String currentOpenedChatSolvidorId;
	private static BroadcastReceiver eventReceiver = new NotificationEventReceiver();

	/**
	 * Package-level entry point; the removal, summary rebuild and read-marking all happen in
	 * updateNotifyMessages.
	 */
	static void refreshMessageNotifications(String destSolvidorId, Context context) {
		updateNotifyMessages(destSolvidorId, context);
	}

	static void postNewContactsNotification(Context context, String name, int newSolvidorUserCount) {
		notifyNewContacts(context, name, newSolvidorUserCount);
	}

	public static void registerEventReceiver(Context context)
	{
		// Registers through LocalBroadcastManager, so only broadcasts sent inside this process
		// with one of these four actions reach the shared receiver.
		final IntentFilter filter = new IntentFilter("ACTION_MESSAGING_EVT_NEW_MESSAGE");
		filter.addAction("ACTION_EVT_NEW_MISSED_CALL");
		filter.addAction("ACTION_MESSAGING_EVT_MESSAGE_READ");
		filter.addAction(ContactSyncManager.ACTION_CONTACTS_UPDATED);
		LocalBroadcastManager.getInstance(context).registerReceiver(eventReceiver, filter);
	}
	
	public static void notifyService(Context context, String tickerText, String inMessageID) {
		Logger.getInstance().log("TTCNotificationService.notifyService(inMessageID = " + inMessageID + ')');

		// Posts under the fixed ID that cancelServiceNotification removes; calling again replaces
		// the shown notice with the new text.
		getNotificationManager(context).notify(918273, buildNotification(context, tickerText, inMessageID));
	}

	public static Notification buildLoadingNotification(Context context)
	{
		// The second argument is the string key, so the body shows the localized text for that
		// key.
		return buildNotification(context,"TTC_NOTIFICATION_LOADING_MESSAGE_TICKER","TTC_NOTIFICATION_MESSAGE");
	}

	/**
	 * Looks up the body text by the inMessageID key and builds an ongoing notice with no ticker;
	 * the caller decides whether to post it.
	 */
	public static Notification buildNotification(Context context, String tickerText, String inMessageID) {
		LocalizedStrings strings = AppStrings.getInstance();
		String text = strings.getString(inMessageID);
		long now = System.currentTimeMillis();
		int icon = R.drawable.ic_notification;
		Notification notification = new Notification(icon, null, now);
		// No-clear plus ongoing keeps it in the shade until it is cancelled in code, since the
		// user cannot swipe it away.
		notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		CharSequence eventTitle = strings.getString("TTC_NOTIFICATION_TITLE");
		Intent notificationIntent = new Intent(context, SplashScreen.class);
		// Matching the launcher action and category makes a tap behave like the launcher icon,
		// bringing an existing task forward; NEW_TASK is needed because the start comes from
		// outside an activity.
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(context, eventTitle, text, contentIntent);
		return notification;
	}

	private static void postNotification(Context context, int id, Intent notificationIntent, int iconId, String tickerText, String title, String description, int notificationNumber, int sound) {
		// PendingIntents match on the intent without its extras plus the request code, so every
		// SplashScreen intent without an action built here with code 0 shares one PendingIntent,
		// and FLAG_UPDATE_CURRENT gives it the most recent extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// A sound of zero or less falls back to the jingle resource; e.g. the missed-call and
		// contact alerts pass 0 and get the jingle.
		int resId = (sound > 0) ? sound : R.raw.jingle;
		Uri soundUri = Uri.parse("android.resource://com.solvidor.TimeToCall/" + resId);

		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		Notification notification = new Notification(iconId, tickerText, System.currentTimeMillis());
		// Assigns rather than ORs, so only lights and auto-cancel are set and a tap dismisses the
		// alert.
		notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
		// A badge shows only for two or more events: 1 becomes 0 (no number), 3 stays 3.
		notification.number = notificationNumber < 2 ? 0 : notificationNumber;
		// Lights are always requested; default vibration is added only when the ringer is in
		// vibrate mode.
		notification.defaults |= Notification.DEFAULT_LIGHTS | ((audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) ? Notification.DEFAULT_VIBRATE : 0);
		notification.sound = soundUri;
		notification.contentIntent = contentIntent;
		notification.setLatestEventInfo(context, title, description, contentIntent);
		
		// The preference is checked after the notification is built; when it is off nothing is
		// posted and the call has no visible effect.
		if (Pref.getInstance().getAllowNotifications()) {
			getNotificationManager(context).notify(id, notification);
		}
	}

	public static Intent createMainIntent(Context context) {
		Intent mainIntent = new Intent(context, SplashScreen.class);
		// Marks the launch as coming from a notification; callers add a tab extra to choose the
		// screen.
		mainIntent.putExtra("mainNotification", true);

		return mainIntent;
	}
	
	public static void notifyMissedCall(Context context, String remoteSolvidorId) {
		LocalizedStrings strings = AppStrings.getInstance();
		String tickerText = null;
		String description = "";
		String title;
		
		// The count comes from the call tracker, not from this method, so it may already include
		// this call.
		int newMissedCallCount = AppTracker.getInstance().getNewMissedCallCount();
		String name = ContactSyncManager.getInstance().getDisplayName(remoteSolvidorId, true);
		Logger.getInstance().logFormat("notifyMissedCall: name[%s], count:[%d]", name, newMissedCallCount);
		// A non-empty display name gives the single-caller ticker; otherwise a positive count
		// gives the group ticker; with no name and a count of 0 the ticker stays null and nothing
		// is posted.
		if (!StringUtils.isEmpty(name)) {
			tickerText = strings.getFormattedString("TTC_NOTIFICATION_NEW_MISSED_CALL_TICKER_SINGLE", name);
		} else if (newMissedCallCount > 0) {
			tickerText = strings.getFormattedString("TTC_NOTIFICATION_NEW_MISSED_CALL_TICKER_GROUP", newMissedCallCount);
		}
		
		if (tickerText != null) {

			// Example: count 3 gives the title "3 missed calls" with an empty description; a count
			// of 1 gives "Missed call" with "from" plus the display name.
			if (newMissedCallCount > 1) {
				title = newMissedCallCount + " missed calls";
			} else {
				title = "Missed call";
				description = "from " + name;
			}
			Intent notificationIntent = createMainIntent(context);
			notificationIntent.putExtra("tab", 1);
			// The missed-call count is also the badge number, so it appears only at two or more.
			postNotification(context, 918272, notificationIntent, R.drawable.ic_notification_missed_call, tickerText, title, description, newMissedCallCount, 0);
		}
	}

	public static void notifyUpgradeIncomplete(Context context) {
		// These strings come from Android resources, unlike the other alerts, which use the
		// localized string table.
		String tickerText = context.getString(R.string.notification_upgrade_is_not_complete_ticker);
		String title = context.getString(R.string.notification_upgrade_is_not_complete_title);
		String message = context.getString(R.string.notification_upgrade_is_not_complete_content);
		Intent notificationIntent = new Intent(context, SplashScreen.class);
		// SINGLE_TOP reuses the splash screen when it is already on top instead of stacking
		// another instance.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int soundId = R.raw.solvidor_round_9_notification_trk_02;

		postNotification(context, 918281, notificationIntent, R.drawable.ic_notification,
				tickerText, title, message, 0, soundId);
	}
	
	private static String formatMessageTag(String text) {
		// Logs only the first character and the length instead of the text, e.g. "hello" gives
		// "h_5"; empty text gives an empty string. Locale.ENGLISH keeps the digits in ASCII form.
		return !StringUtils.isEmpty(text) ? String.format(Locale.ENGLISH, "%c_%d", text.charAt(0), text.length()) : "";
	}
	
	/**
	 * Records the message under messageTag and reposts the summary with no tag and ID 0. On API 18
	 * and up, it also posts a per-message notification tagged messageTag with ID 0, which
	 * updateNotifyMessages later cancels by that tag. It may also start the incoming-message
	 * popup.
	 */
	static void notifyNewMessages(Context context, String senderName, String text, String sourceSolvidorId, String destSolvidorId, SendType sendType, String messageTag, long creationTime, String metaData, byte[] streamBytes) {
	    Logger.getInstance().logFormat("TTCNotificationService.notifyNewMessages() sender=%s textMessage=%s", senderName, formatMessageTag(text));
	    // The display name feeds the ticker, the inbox lines, the popup and the wearable card
	    // title, while the raw senderName goes into the intent extras.
	    String fromName = ContactSyncManager.getInstance().getDisplayName(senderName, true);

	    boolean isGroupMessage  = Conversation.isGroupId(destSolvidorId);
		Intent notificationIntent = createMainIntent(context);
		notificationIntent.putExtra("tab", 3);

		// The conversation id is the group id for group messages and the sender otherwise.
		// updateNotifyMessages matches pending entries on this value.
		PendingMessageNotification pendingMessage = new PendingMessageNotification(fromName, (isGroupMessage ? destSolvidorId : sourceSolvidorId), destSolvidorId, text, sendType, creationTime);
		// The entry is stored before the count is read, so pendingCount includes this message; a
		// repeated tag keeps the count unchanged.
		pendingMessages.put(messageTag, pendingMessage);
		String tickerText;
		int pendingCount = pendingMessages.size();
		// With one pending message the tap intent carries that chat's ids so it can open the
		// conversation; with more, e.g. 3, the ticker becomes the group text formatted with 3.
		if (pendingCount == 1) {
			notificationIntent.putExtra("EXTRA_FROM_NAME", senderName);
			notificationIntent.putExtra("EXTRA_FROM_ID", sourceSolvidorId);
			notificationIntent.putExtra("EXTRA_TO_ID", destSolvidorId);
			// SendType travels as its ordinal or null, so the reader must map the integer back by
			// ordinal and enum order matters.
			notificationIntent.putExtra("EXTRA_SEND_TYPE", sendType == null ? null : Integer.valueOf(sendType.ordinal()));
			tickerText = String.format("%s:%s", fromName, text);			
		} else {
			tickerText = AppStrings.getInstance().getFormattedString("TTC_NOTIFICATION_NEW_MESSAGE_TICKER_GROUP", pendingCount);
		}

		// Shares the PendingIntent described in postNotification, so the extras set here replace
		// those of any other pending main intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		int resId =  R.raw.solvidor_round_9_notification_trk_02;
		Uri soundUri = Uri.parse("android.resource://com.solvidor.TimeToCall/" + resId);

		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		// The canned replies become quick choices on the wearable; the entered text comes back
		// under "extra_voice_reply", which getReplyText reads.
		String[] cannedReplies = context.getResources().getStringArray(R.array.reply_choices);
		RemoteInput remoteInput = new RemoteInput.Builder("extra_voice_reply")
		.setLabel("Reply")
		.setChoices(cannedReplies)
		.build();

		Intent sendBtnIntent = new Intent(context, TTCNotificationService.ReplyBroadcastReceiver.class);
		// The data URI includes the tag because extras do not make PendingIntents distinct;
		// without it every message's reply button would share one PendingIntent carrying the
		// latest message's extras.
		sendBtnIntent.setData(Uri.parse("com/solvidor/timeToCall/" + messageTag));
		// Replies go to the group id for group messages and to the sender otherwise, matching the
		// conversation id stored in the pending entry.
		sendBtnIntent.putExtra("VONAGEID_FOR_WEAR",isGroupMessage ? destSolvidorId : sourceSolvidorId);
		sendBtnIntent.putExtra("SENDER_FOR_WEAR",senderName);
		sendBtnIntent.putExtra("TAG_FOR_WEAR_NOTIFICATION", messageTag);
		PendingIntent sendIntent = PendingIntent.getBroadcast(context, 0, sendBtnIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);

		Action sendAction =
				new Action.Builder(R.drawable.ic_wear_reply,
						context.getString(R.string.wear_reply), sendIntent)
		.addRemoteInput(remoteInput)
		.build();

		Action phoneAction =
				new Action.Builder(R.drawable.common_full_open_on_phone,
						"Open on phone", contentIntent)
		.build();


		// build actions into wearable
		WearableExtender wearableExtender = new WearableExtender();

		// reply action only for sender ids starting with "0v" or "0g"
		if (sourceSolvidorId.startsWith("0v") || sourceSolvidorId.startsWith("0g")){
			wearableExtender.addAction(sendAction).addAction(phoneAction);
		}else{
			wearableExtender.addAction(phoneAction);
		}

		// here we will add the background picture to the card background.
		Bitmap icon = null;
		// One-to-one chats use the sender's contact photo; group chats use the group avatar. The
		// photo stream is closed in the finally block even when decoding throws.
		if(!isGroupMessage){
			Contact contact = ContactSyncManager.getInstance().getDataStore().lookupContact(senderName, senderName, true); 

			if(null != contact && null != contact.photoUri){
				InputStream picture_stream =ContactSyncManager.getInstance().openPhotoStream(contact.photoUri, true);

				if(null != picture_stream) {
					try {
						icon = BitmapFactory.decodeStream(picture_stream);
					} finally {
						try {
							picture_stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}else{
			icon = AppSession.getGroupManager().getGroupAvatar(destSolvidorId);
		}

		// Any missing avatar falls back to the shared default picture, decoded only when the weak
		// cache is empty.
		if(icon == null)
		{
			Bitmap temp = defaultProfileBitmap.get();
			if(temp != null)
			{
				icon = temp;
			}
			else
			{
				icon = BitmapFactory.decodeResource(context.getResources(),R.drawable.default_profile_pic_320x320);
				// The new reference points to the bitmap just decoded, so the next message reuses
				// it while it is still alive.
				defaultProfileBitmap = new WeakReference<Bitmap>(icon);
			}
		}
		

		// Used only by the wearable per-message card, which shows the full message text.
		BigTextStyle bigText = new BigTextStyle();
		bigText.bigText(text);

		// Built after the put, so the summary lists this message together with the earlier pending
		// ones.
		NotificationCompat.InboxStyle inboxStyle = buildInboxStyle();
		// The localized template receives the pending count, e.g. 2 for two stored messages.
		String statusText = String.format(AppStrings.getString("TTC_NOTIFICATION_NEW_MESSAGE_MESSAGE"), pendingMessages.size());
		
		// Build the notification, setting the group appropriately
		NotificationCompat.Builder aBuilder =
				new NotificationCompat.Builder(context).setContentTitle(statusText)
				.setSmallIcon(R.drawable.ic_notification_message)
				.setGroup(groupKey)
				.setGroupSummary(true)
				.setStyle(inboxStyle)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setContentIntent(contentIntent)
				.setTicker(tickerText)
				.setLocalOnly(false)
				.extend(wearableExtender.setBackground(icon))
				.setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setSound(soundUri)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

		// On API 18 and up, the wearable card is posted with messageTag and ID 0; because the tag
		// differs from the untagged summary, the two do not replace each other.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

			//this part is for wear notification.
			Notification toWear = new NotificationCompat.Builder(context)
			.setContentText(text)
			.setContentTitle(fromName)
			.setSmallIcon(R.drawable.ic_notification_message)
			.setGroup(groupKey)
			.extend(wearableExtender.setBackground(icon))
			.setStyle(bigText)
			.build();

			NotificationManagerCompat.from(context).notify(messageTag, 0, toWear);
		}

		// Issue the notification
		NotificationManagerCompat otherCompat = NotificationManagerCompat.from(context);
		// The untagged ID 0 replaces any earlier summary; updateNotifyMessages later reposts or
		// cancels it under the same ID.
		otherCompat.notify(0, aBuilder.build());

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> activityList = activityManager.getRunningTasks(Integer.MAX_VALUE);
		KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard is showing, which counts as background for the popup decision.
		boolean isScreenLocked = myKM.inKeyguardRestrictedInputMode();
		Logger.getInstance().log("TTCNotificationService:notifyNewMessages() Pref.get().isDisplayNotificationOnBackgroudEnabled()=" + Pref.getInstance().getNotificationOnBackgroundEnabled());
		// The popup opens only when the preference is on and one of these holds: the screen is
		// locked, the app has no task (the list holds only its own), another package's activity is
		// on top, or the popup itself is on top. In the last
		// case a new message is shown in place of the open one.
		if ((isScreenLocked || activityList.isEmpty() || !(activityList.get(0).topActivity.getPackageName().toString().equalsIgnoreCase(context.getPackageName().toString())) 
				|| activityList.get(0).topActivity.getClassName().equals(IncomingMessagePopup.class.getName())) && Pref.getInstance().getNotificationOnBackgroundEnabled())
		{
			Logger.getInstance().log("TTCNotificationService:notifyNewMessages() app is on background start IncomingMessagePopup activity");

			Intent GTpopup = new Intent(context, IncomingMessagePopup.class);
			// NEW_TASK is required because the context here may not be an activity.
			GTpopup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			GTpopup.putExtra(TTCNotificationService.solvidorIdExtra, isGroupMessage ? destSolvidorId : sourceSolvidorId);
			GTpopup.putExtra(TTCNotificationService.senderExtra, fromName);
			GTpopup.putExtra(TTCNotificationService.messageContentExtra, text);
			GTpopup.putExtra("EXTRA_FROM_NAME", senderName);
			GTpopup.putExtra("EXTRA_TO_ID", destSolvidorId);
			GTpopup.putExtra("EXTRA_CREATION_TIME", creationTime);
			GTpopup.putExtra("message_meta_data", metaData);
			// The metadata string and thumbnail bytes are passed through unchanged for the popup
			// to use.
			GTpopup.putExtra("message_thumbnail", streamBytes);
			context.startActivity(GTpopup);
		} 
		else 
		{
			Logger.getInstance().log("TTCNotificationService:notifyNewMessages() app is on foreground, not starting IncomingMessagePopup activity");
		}		
	}

	private static void notifyNewContacts(Context context, String name, int newSolvidorUserCount) {
		LocalizedStrings strings = AppStrings.getInstance();
		String tickerText;
		// A non-empty name gives the single-contact ticker; otherwise the ticker uses the count.
		if (!StringUtils.isEmpty(name)) {
			tickerText = strings.getFormattedString("TTC_NOTIFICATION_NEW_CONTACTS_TICKER_SINGLE", name);
		} else {
			tickerText = strings.getFormattedString("TTC_NOTIFICATION_NEW_CONTACTS_TICKER_GROUP", newSolvidorUserCount);
		}

		String title = "New Solvidor Contact";
		// Example: a count of 3 gives "3 new contacts"; a count of 1 gives the name followed by
		// the fixed joined text.
		String description = newSolvidorUserCount>1 ? newSolvidorUserCount + " new contacts" : name + " joined solvidor";
		Intent notificationIntent = createMainIntent(context);
		notificationIntent.putExtra("tab", 0);
		// The count doubles as the badge number, so a single new contact shows no number.
		postNotification(context, 918270, notificationIntent, R.drawable.ic_notification_contact, tickerText, title, description, newSolvidorUserCount, 0);
	}

	public static void notifyUnsupportedMessage(Context context, String eventData) {
		// Six hours in milliseconds, 21,600,000; at most one unsupported-message alert is posted
		// per window.
		final int littleSleep = 6*60*60*1000;
		Date lastUnknownNotificationDate = Pref.getInstance().getLastUnknownNotificationDate();
		Date nowDate = new Date();
		// Example: a first alert and then a second four hours later; the gap is under six hours,
		// so the second is dropped with no log.
		if (lastUnknownNotificationDate == null ||
				nowDate.getTime() - lastUnknownNotificationDate.getTime() > littleSleep) {
			// The time is saved before posting, so the window restarts even when the notification
			// preference suppresses the post.
			Pref.getInstance().setLastUnknownNotificationDate(nowDate);
			LocalizedStrings strings = AppStrings.getInstance();
			String contact = "";
			try {
				// optString gives an empty string when the key is absent; malformed JSON leaves
				// contact empty, so the generic wording is used.
				contact = new JSONObject(eventData).optString("Contact");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		    int iconId = R.drawable.ic_notification;
		    
			String title = "Solvidor";
			String messageKey = "NOTIFICATION_UNSUPPORTED_MESSAGE";
			String text = "";
			if (!contact.equals("")) {
			    text = contact + " has sent you " + strings.getString(messageKey);
			} else {
				text = "You received " + strings.getString(messageKey);
			}

		    int notificationNumber = 0;
		    Intent notificationIntent = createMainIntent(context);
		    notificationIntent.putExtra("tab", 3);
		    notificationIntent.putExtra("group_message_alert", text);
		    
			// The same text serves as ticker and description, and a number of 0 means no badge.
			postNotification(context, 918279, notificationIntent, iconId, text, title, text, notificationNumber, 0);
		}
	}

	public static void onLibraryCorrupted(Context context) {
		LocalizedStrings strings = AppStrings.getInstance();
		int iconId = R.drawable.ic_notification;
		String tickerText = strings.getString("SPLASH_SCREEN_INVALID_VOXIP_TITLE");
		String title = strings.getString("SPLASH_SCREEN_INVALID_VOXIP_TITLE");
		String description = strings.getString("SPLASH_SCREEN_INVALID_VOXIP_MESSAGE");
		Intent notificationIntent = createMainIntent(context);
		// Passes -1 as the tab, unlike the 0, 1 and 3 the other alerts use.
		notificationIntent.putExtra("tab", -1);
		int resId =  R.raw.solvidor_round_9_notification_trk_02;
		postNotification(context, 918280, notificationIntent, iconId, tickerText, title, description, 0, resId);
	}

	/**
	 * Cancels only untagged notifications; the tagged per-message cards need
	 * NotificationManagerCompat.cancel with their tag.
	 */
	private static void cancelNotification(Context context, int notificationID) {
		getNotificationManager(context).cancel(notificationID);
	}

	public static void cancelSecondaryNotification(Context context) {
        cancelNotification(context, 918271);
	}

	public static void cancelMissedCallNotification(Context context) {
		cancelNotification(context, 918272);
	}
	
	public static void cancelUpgradeNotification(Context context) {
		cancelNotification(context, 918281);
	}
	
	public static void cancelContactNotification(Context context) {
		cancelNotification(context, 918270);
	}

	public static void cancelAllNotifications(Context context) {
		// Removes every notification from this app, including the message summary, but leaves
		// pendingMessages as is, so the next summary still lists earlier entries.
		getNotificationManager(context).cancelAll();
	}
	
	private static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void cancelServiceNotification(Context context) {
		Logger.getInstance().log("TTCNotificationService.cancelService");
		getNotificationManager(context).cancel(918273);
	}

	public static void notifyRoamExpiry(Context context, String msg, String contentTitle, String contentText, String actionName) {
		Notification notification = new Notification(R.drawable.ic_notification, msg, System.currentTimeMillis());

        Intent i = createMainIntent(context);
        // setFlags replaces any flags the intent already had with NEW_TASK alone.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Action names select the dialog id: the one-day warning gives 5, expiry gives 4, and any
        // other action gives -1.
        int dialedNumberId = actionName.equals("ACTION_COM_SOLVIDOR_ROAM_EXPIRE_IN_1_DAY") ? 5 :
        		actionName.equals("ACTION_COM_SOLVIDOR_ROAM_EXPIRED") ? 4 : -1;
        i.putExtra("EXTRA_KEY_DIALOD_ID", dialedNumberId);
        i.putExtra("GOTO_KEY", 11);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		notification.contentIntent = contentIntent;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// -1 sets every default bit, the same as DEFAULT_ALL: default sound, vibration and lights.
		notification.defaults = -1;
		getNotificationManager(context).notify(918278, notification);
	}

	public static void cancelRoamNotification(Context context) {
		getNotificationManager(context).cancel(918278);
	}

	public static void notifyReferralCredit(Context context, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			Notification notification = new Notification(R.drawable.ic_notification, "you have earned free Solvidor Credit!", 0L);
			// FLAG_ONE_SHOT lets the PendingIntent fire once, after which it can no longer be
			// sent.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, Main.class), PendingIntent.FLAG_ONE_SHOT);
			String title = context.getString(R.string.app_name);
			// A missing "Text" key throws JSONException, so the alert is logged and not posted.
			String message = json.getString("Text");
			notification.setLatestEventInfo(context, title, message, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = -1;
			getNotificationManager(context).notify(918111, notification);
		} catch (JSONException e) {
			Logger.getInstance().log("C2dmManager.notifyReferral() invalid JSON object %s  %s", jsonString, e.toString());
		}
	}

	/**
	 * For each server id the query returns, removes the matching pending entry and its per-message
	 * notification. If the query returns no rows, it removes every entry whose conversation id
	 * equals destSolvidorId. It then rebuilds the summary, or cancels it when nothing remains.
	 */
	private static void updateNotifyMessages(String destSolvidorId, Context context) {
	    // Rows are read only for their server ids, which are compared with the tags in
	    // pendingMessages.
	    MessageCursor cursor = AppSession.getMessageManager().queryMessages(destSolvidorId, 1);
	    Logger.getInstance().log("TTCNotificationService:updateNotifyMessages() ");
	    if(cursor.moveToFirst()){
	        do{
	            // Converts the server id to decimal, so this branch matches only entries whose tag
	            // is the server id in that form.
	            String tag = Long.toString(cursor.getServerId());
	            Logger.getInstance().log("TTCNotificationService:updateNotifyMessages() the long server id :" + cursor.getServerId() + "string server id" + tag);
	            if(pendingMessages.containsKey(tag)){
	                Logger.getInstance().log("TTCNotificationService:updateNotifyMessages() removing ");
	                pendingMessages.remove(tag);
	                // Pairs with the notify(messageTag, 0) call in notifyNewMessages to remove
	                // that wearable card.
	                NotificationManagerCompat.from(context).cancel(tag, 0);
	            }

	        }while(cursor.moveToNext());
	    }
	    else{
	        Iterator<Entry<String, PendingMessageNotification>> anIterator = pendingMessages.entrySet().iterator();
	        while(anIterator.hasNext()){
	            Entry<String, PendingMessageNotification> current = anIterator.next();
	            if(current.getValue().getConversationId().equals(destSolvidorId)){
	                String tag = current.getKey();
	                NotificationManagerCompat.from(context).cancel(tag, 0);
	                // Removing through the iterator avoids ConcurrentModificationException while
	                // the map is being walked.
	                anIterator.remove();
	            }
	        }
	    }
	    cursor.close();
	    NotificationCompat.InboxStyle inboxStyle = buildInboxStyle();
	    int pendingCount = pendingMessages.size();
	    String statusText = String.format(AppStrings.getString("TTC_NOTIFICATION_NEW_MESSAGE_MESSAGE"), pendingMessages.size());
	    Intent notificationIntent = createMainIntent(context);
	    notificationIntent.putExtra("tab", 3);

	    // With one entry left, the tap intent targets that conversation; EXTRA_FROM_ID receives
	    // the stored conversation id, which is the group id for group messages.
	    if(pendingCount == 1){
	        Iterator<Entry<String, PendingMessageNotification>> anIterator = pendingMessages.entrySet().iterator();
	        Entry<String, PendingMessageNotification> current = anIterator.next();
	        String currentKey = current.getKey();
	        // Looks the value up again by key; it is the same object as current.getValue().
	        PendingMessageNotification currentMessage = pendingMessages.get(currentKey);
	        notificationIntent.putExtra("EXTRA_FROM_NAME", currentMessage.getFromName());
	        notificationIntent.putExtra("EXTRA_FROM_ID", currentMessage.getConversationId());
	        notificationIntent.putExtra("EXTRA_TO_ID", currentMessage.getDestSolvidorId());
	        notificationIntent.putExtra("EXTRA_SEND_TYPE", currentMessage.getSendType() == null ? null : Integer.valueOf(currentMessage.getSendType().ordinal()));
	    }

	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    // The unread count is only logged below; it does not affect the summary.
	    int unreadMessages = AppSession.getMessageManager().getUnreadCount();

	    // When entries remain, the chat is marked read and the summary is rebuilt local-only with
	    // no sound or ticker, so unlike the summary from notifyNewMessages it is not bridged to
	    // wearables and does not alert again.
	    if (pendingCount != 0) {
	        Logger.getInstance().log("TTCNotificationService:updateNotifyMessages() new message count is " + unreadMessages);
	        AppSession.getMessageManager().markAsRead(destSolvidorId);
	        /*
	         * Build the notification, setting the group appropriately
	         */
	        Notification  summaryNotification =
	                new NotificationCompat.Builder(context)
	        .setContentTitle(statusText)
	        .setSmallIcon(R.drawable.ic_notification_message)
	        .setGroup(groupKey)
	        .setGroupSummary(true)
	        .setLocalOnly(true)
	        .setPriority(NotificationCompat.PRIORITY_MAX)
	        .setStyle(inboxStyle)
	        .setContentIntent(contentIntent)
	        .build();

	        //Issue the notification 
	        NotificationManagerCompat.from(context).notify(0, summaryNotification);
	    }else{
	        // Nothing pending, so the untagged ID 0 summary is cancelled; markAsRead is not called
	        // on this branch.
	        Logger.getInstance().log("TTCNotificationService:updateNotifyMessages() new message count is 0");
	        //cancel notification group
	        NotificationManagerCompat.from(context).cancel(0);
	    }
	}

	/**
	 * Returns false whenever no chat is set, even when solvidorId is null.
	 */
	public static boolean isChatOpened(String solvidorId)
	{
		boolean res = (currentOpenedChatSolvidorId != null && StringUtils.areEqual(currentOpenedChatSolvidorId, solvidorId));
		Logger.getInstance().log("SyncService.isChatOpened() val=" + solvidorId + " retval=" + res);
		
		return res;
	}

	public static boolean isChatOpenedForSolvidorId(String sourceSolvidorId, String destSolvidorId) {
		// Group messages are checked against the group id, one-to-one messages against the sender,
		// matching the conversation id used in notifyNewMessages.
		return Conversation.isGroupId(destSolvidorId) ? isChatOpened(destSolvidorId) : isChatOpened(sourceSolvidorId);
	}
	
	/**
	 * Passing null clears the opened chat, after which isChatOpened returns false for every id.
	 */
	public static void setCurrentOpenedChat(String val)
	{
		Logger.getInstance().log("SyncService.setCurrentOpenedChatSolvidorID() val=" + val);
		currentOpenedChatSolvidorId = val;
	}
	
    public static String describeGroupChat(String groupId, String sourceSolvidorId) {
    	GroupData groupData = AppSession.getGroupManager().getGroupData(groupId);
    	
        // Produces "display name @ group name"; the sender is resolved through the contact sync
        // display name.
        return String.format("%s @ %s", ContactSyncManager.getInstance().getDisplayName(sourceSolvidorId, true), groupData.getName());
    }
	
    /**
     * Copies the pending entries, sorts them with PendingMessageComparator and adds one "name:
     * text" line each, from the last sorted element to the first; an empty map gives a style with
     * no lines.
     */
    private static NotificationCompat.InboxStyle buildInboxStyle() {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        ArrayList<PendingMessageNotification> lst = new ArrayList<PendingMessageNotification>();
        for (String tag : pendingMessages.keySet()) {
            lst.add(pendingMessages.get(tag));
        }

        Collections.sort(lst, new PendingMessageComparator());
        for (int k = lst.size()-1; k >= 0; --k) {
            PendingMessageNotification currentMessage = lst.get(k);
            inboxStyle.addLine(currentMessage.fromName + ": " + currentMessage.getText());
        }

        return inboxStyle;
    }

	/**
	 * Handles the wear reply action created in notifyNewMessages and reads its extras by the keys set
	 * there.
	 */
	public static class ReplyBroadcastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Reads the entered or chosen text from the remote-input results under the key the
	        // RemoteInput was built with.
	        String replyToSend = getReplyText(intent).toString();
	        String solvidorIdFromWear = intent.getStringExtra("VONAGEID_FOR_WEAR");
	        String senderFromWear = intent.getStringExtra("SENDER_FOR_WEAR");
	        // The lookup uses both the conversation id and the sender name placed on the intent by
	        // notifyNewMessages.
	        Contact contact = ContactSyncManager.getInstance().findContact(solvidorIdFromWear, senderFromWear);
	        // An existing contact is reused only when its solvidorId equals the id from the intent.
	        // Otherwise a new Contact is built, using the sender name for both name fields.
	        if (contact != null && StringUtils.areEqual(contact.solvidorId, solvidorIdFromWear)) {
	            if(StringUtils.isEmpty(contact.solvidorId)){
	                contact.solvidorId = solvidorIdFromWear;
	            }
	        }else{
	            contact = new Contact(senderFromWear, senderFromWear,solvidorIdFromWear,"",false,false);
	        }

	        // The reply is sent to the resolved contact's conversation, which is the group id for
	        // group messages.
	        AppSession.getMessageManager().sendMessage(-1l, new Conversation(contact.solvidorId, contact.displayName), replyToSend, null);

	        String[] cannedResponse = context.getResources().getStringArray(
	                R.array.reply_choices);

	        int trackNameIndex = 0;
	        boolean isAReplyFromCannedMessage = false;
	        // A linear scan compares the reply with each canned choice; a typed or spoken reply
	        // that exactly equals a choice also counts as canned.
	        while (trackNameIndex < cannedResponse.length) {
	            String trackName = cannedResponse[trackNameIndex];
	            if(trackName.contentEquals(replyToSend)){
	                isAReplyFromCannedMessage = true;
	                break;
	            }

	            trackNameIndex ++;
	        }

	        if(isAReplyFromCannedMessage){
	            Analytics.getInstance().trackEvent("AndroidWear", "Messaging-preDefinedMessage", "wear", 0L);
	        }else{
	            Analytics.getInstance().trackEvent("AndroidWear", "Messaging-MessageFromGoogleTalk", "wear", 0L);
	        }
	        // Marks the conversation read after sending, since the user has now answered it from
	        // the wearable.
	        AppSession.getMessageManager().markAsRead(solvidorIdFromWear);
	        String notificationTag = intent.getStringExtra("TAG_FOR_WEAR_NOTIFICATION");
	    }

	    /**
	     * Returns null when the intent carries no remote-input results.
	     */
	    private CharSequence getReplyText(Intent intent) {
	        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
	        if (remoteInput != null) {
	            return remoteInput.getCharSequence("extra_voice_reply");
	        }
	        return null;
	    }
	}
}
