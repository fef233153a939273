/*
 * Holds one process-wide AppSession that owns the MessageManager and the GroupManager built on it,
 * plus the signed-in account that message and group code reads through getSession. init must run
 * before any static getter, because each getter dereferences instance. updateAccount must have set
 * the account before getCurrentUser or a send is used. Sending delegates to MessageManager, and
 * group changes become typed requests (GRP_CREATE, GRP_NAME, GRP_ICON, GRP_JOIN) that GroupManager
 * queues.
 */
package com.solvidor.messaging;

import android.content.Context;
import android.graphics.Bitmap;

import com.solvidor.TimeToCall.AccountInfo;
import com.solvidor.infrastructure.database.DataSource;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * The messaging session: the signed-in account and the message and group stores. init runs once
 * at application start; updateAccount whenever the account data changes.
 */
public class AppSession {

    /**
     * Outcome of a group change, on the main thread.
     */
    public interface GroupCallback {
        void onGroupUpdated(String groupId, boolean success);
    }

    /**
     * Null until init; a second init replaces it along with both managers.
     */
    private static AppSession instance;

    private final MessageManager messageManager;
    private final GroupManager groupManager;
    /**
     * Null until updateAccount; getUserCredentials wraps whatever it holds at the time.
     */
    private AccountInfo session;

    private AppSession(Context context, DataSource dataSource) {
        messageManager = new MessageManager(context, dataSource);
        groupManager = new GroupManager(context, messageManager);
    }

    public static void init(Context context, DataSource dataSource) {
        // The media folder is set first, so attachment file names resolve under it.
        MediaStorage.init(context);
        // The application context is kept, not the caller's, so the session holds no activity.
        instance = new AppSession(context.getApplicationContext(), dataSource);
    }

    public static AppSession getInstance() {
        return instance;
    }

    public static MessageManager getMessageManager() {
        return instance.messageManager;
    }

    public static GroupManager getGroupManager() {
        return instance.groupManager;
    }

    public static UserCredentials.User getCurrentUser() {
        return instance.getUserCredentials().getAccount().getUser();
    }

    public void updateAccount(Context context, AccountInfo accountInfo) {
        session = accountInfo;
    }

    public AccountInfo getSession() {
        return session;
    }

    public UserCredentials getUserCredentials() {
        // A new wrapper on each call, so it always reflects the current account.
        return new UserCredentials(session);
    }

    public long sendMessage(long rowId, Conversation conversation, String text, Attachment attachment) {
        return messageManager.sendMessage(rowId, conversation, text, attachment);
    }

    public long sendAudioNote(long rowId, Conversation conversation, String text, AudioNote audioNote) {
        // An AudioNote is an Attachment, so it takes the same send path as other attachments.
        return messageManager.sendMessage(rowId, conversation, text, audioNote);
    }

    /**
     * Creates a group of the user and the participants under a new group id, which the callback
     * receives.
     */
    public void createGroup(String name, Bitmap icon, Conversation[] participants, GroupCallback callback) {
        // The "0g" prefix makes Conversation.isGroupId true for the id; the UUID without its
        // dashes adds 32 hex characters.
        String groupId = "0g" + UUID.randomUUID().toString().replace("-", "");
        groupManager.update("GRP_CREATE", groupId, name, compress(icon), participants, callback);
    }

    public void setGroupName(String groupId, String name, GroupCallback callback) {
        // Only the field being changed is passed; the other fields are null.
        groupManager.update("GRP_NAME", groupId, name, null, null, callback);
    }

    public void setGroupIcon(String groupId, Bitmap icon, GroupCallback callback) {
        groupManager.update("GRP_ICON", groupId, null, compress(icon), null, callback);
    }

    public void addGroupParticipants(String groupId, Conversation[] participants, GroupCallback callback) {
        groupManager.update("GRP_JOIN", groupId, null, null, participants, callback);
    }

    private static byte[] compress(Bitmap icon) {
        // A null icon is passed on as null instead of being compressed.
        if (icon == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoded as JPEG at quality 80; the bitmap itself is left unchanged.
        icon.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
