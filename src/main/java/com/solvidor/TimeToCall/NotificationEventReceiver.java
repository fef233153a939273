/*
 * Routes four local broadcast actions to TTCNotificationService by testing the intent's action in
 * turn, and ignores any other action. Each branch takes the extras its notification call needs
 * straight from the intent.
 */
package com.solvidor.TimeToCall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.messaging.MessageManager;
import com.solvidor.messaging.SendType;

/**
 * Turns the app's local events into notifications: a new message (unless its chat is open), a
 * missed call, a thread read (its message notifications go), new Solvidor contacts.
 */
class NotificationEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (MessageManager.ACTION_NEW_MESSAGE.equals(action)) {
			String fromId = intent.getStringExtra("EXTRA_FROM_ID");
			String toId = intent.getStringExtra("EXTRA_TO_ID");
			// Skipped while the conversation between these two ids is on screen, so an open chat
			// gets no notification for its own messages.
			if (!TTCNotificationService.isChatOpenedForSolvidorId(fromId, toId)) {
				// The send type arrives as an ordinal, so a missing extra gives 0, the first
				// SendType. A missing creation time gives 0, and missing metadata or thumbnail
				// give null.
				TTCNotificationService.notifyNewMessages(context, intent.getStringExtra("EXTRA_FROM_NAME"),
						intent.getStringExtra(MessageManager.EXTRA_TEXT), fromId, toId,
						SendType.values()[intent.getIntExtra("EXTRA_SEND_TYPE", 0)], intent.getStringExtra(MessageManager.EXTRA_TAG),
						intent.getLongExtra("EXTRA_CREATION_TIME", 0), intent.getStringExtra("message_meta_data"),
						intent.getByteArrayExtra("message_thumbnail"));
			}
		} else if ("ACTION_EVT_NEW_MISSED_CALL".equals(action)) {
			TTCNotificationService.notifyMissedCall(context, intent.getStringExtra("EXTRA_FROM_ID"));
		} else if (MessageManager.ACTION_MESSAGE_READ.equals(action)) {
			TTCNotificationService.refreshMessageNotifications(intent.getStringExtra(MessageManager.EXTRA_THREAD_ID), context);
		} else if (ContactSyncManager.ACTION_CONTACTS_UPDATED.equals(action)) {
			int count = intent.getIntExtra(ContactSyncManager.EXTRA_NEW_CONTACTS_COUNT, 0);
			// Only a positive count posts, so an update with 0 new contacts or without the extra
			// shows nothing.
			if (count > 0) {
				TTCNotificationService.postNewContactsNotification(context, intent.getStringExtra(ContactSyncManager.EXTRA_NEW_CONTACT_NAME), count);
			}
		}
	}
}
