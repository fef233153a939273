package com.solvidor.TimeToCall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import com.solvidor.TimeToCall.Contacts.Contact;
import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.infrastructure.util.StringUtils;
import com.solvidor.messaging.AppSession;
import com.solvidor.messaging.Conversation;

/**
 * Handles the wear reply action created in notifyNewMessages2 and reads its extras by the keys set
 * there.
 */
public class TTCNotificationService$ReplyBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String replyToSend = getReplyText(intent).toString();
        String solvidorIdFromWear = intent.getStringExtra("VONAGEID_FOR_WEAR");
        String senderFromWear = intent.getStringExtra("SENDER_FOR_WEAR");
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

        AppSession.getMessageManager().sendMessage(-1l, new Conversation(contact.solvidorId, contact.displayName), replyToSend, null);

        String[] cannedResponse = context.getResources().getStringArray(
                R.array.reply_choices);

        int trackNameIndex = 0;
        boolean isAReplyFromCannedMessage = false;
        // Only an exact match against a reply choice counts as a predefined message. Any other
        // text is tracked under the other event.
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
        // The conversation is marked read after the reply is sent.
        AppSession.getMessageManager().markAsRead(solvidorIdFromWear);
        String notificationTag = intent.getStringExtra("TAG_FOR_WEAR_NOTIFICATION");
    }

    private CharSequence getReplyText(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence("extra_voice_reply");
        }
        return null;
    }
}
