/*
 * Stores outgoing and received messages in SQLite tables it registers with DataSource and moves
 * them to and from the message server. sendMessage writes a row as sending and queues post, which
 * marks it sent or failed. syncMessages pulls messages newer than a saved time, and store inserts
 * each one not yet seen. downloadAttachment fetches a file, and its listener records the path.
 * Work queued here, including GroupManager's through execute, runs one task at a time in
 * submission order. Each method that writes message rows then broadcasts ACTION_THREAD_UPDATED for
 * that thread.
 */
package com.solvidor.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.solvidor.api.account.IAccountData;
import com.solvidor.infrastructure.database.DataSource;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.network.ServerConfig;
import com.solvidor.messaging.proxies.GetAmazonCloudTokenRequest;
import com.solvidor.messaging.proxies.GetAmazonCloudTokenResponse;
import com.solvidor.messaging.proxies.GetMessagesRequest;
import com.solvidor.messaging.proxies.GetMessagesResponse;
import com.solvidor.messaging.proxies.GetSolvidorAttachmentRequest;
import com.solvidor.messaging.proxies.GetSolvidorAttachmentResponse;
import com.solvidor.messaging.proxies.IMessageTransferListener;
import com.solvidor.messaging.proxies.MessagesTransferState;
import com.solvidor.messaging.proxies.PostMessageRequest;
import com.solvidor.messaging.proxies.PostMessageResponse;
import com.solvidor.messaging.proxies.PutMessagesRequest;
import com.solvidor.messaging.proxies.data.RecievedMessageProxy;
import com.solvidor.messaging.proxies.data.SyncMessageProxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the messages in the app database and exchanges them with the message server. Network work
 * runs on one background thread, in order. Changes are announced with local broadcasts: a new
 * incoming message, a thread marked read, and any other change of a thread's rows.
 */
public class MessageManager {

    /**
     * Sent only for an unread incoming message that is not a group event, with sender, text and
     * attachment extras.
     */
    public static final String ACTION_NEW_MESSAGE = "ACTION_MESSAGING_EVT_NEW_MESSAGE";
    public static final String ACTION_MESSAGE_READ = "ACTION_MESSAGING_EVT_MESSAGE_READ";
    public static final String ACTION_THREAD_UPDATED = "ACTION_MESSAGING_EVT_THREAD_UPDATED";
    /**
     * Extra naming the thread (conversation id) that a broadcast concerns.
     */
    public static final String EXTRA_THREAD_ID = "EXTRA_THREAD_ID";
    public static final String EXTRA_TEXT = "EXTRA_TEXT";
    public static final String EXTRA_TAG = "EXTRA_TAG";

    private static final String TABLE = "messages";

    private final Context context;
    private final DataSource dataSource;
    /**
     * Holds the two sync watermarks, last_message_time and last_missed_call_time, as server times.
     */
    private final SharedPreferences prefs;
    /**
     * One thread, so queued tasks never overlap and run in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    MessageManager(Context context, DataSource dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        prefs = context.getSharedPreferences("messaging", Context.MODE_PRIVATE);
        // thread_id holds the conversation id (user or group), server_id stays 0 until a post
        // succeeds, type holds a MessageType ordinal, and status holds a MessageCursor STATUS_
        // value.
        dataSource.addTable(TABLE, "CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER DEFAULT 0, "
                + "thread_id TEXT, sender_id TEXT, sender_name TEXT, body TEXT, type INTEGER, system_type TEXT, outgoing INTEGER, "
                + "status INTEGER, is_read INTEGER, creation_time INTEGER, metadata TEXT, thumbnail BLOB, file_path TEXT)");
        // Group tables that GroupManager reads and writes; they are registered here so they are
        // created with the messages table.
        dataSource.addTable("msg_groups", "CREATE TABLE msg_groups (group_id TEXT PRIMARY KEY, group_name TEXT, group_is_active INTEGER, icon_path TEXT)");
        // No key on this table, so GroupManager deletes a group's members before writing them
        // again.
        dataSource.addTable("group_members", "CREATE TABLE group_members (group_id TEXT, member_id TEXT, member_display_name TEXT, is_owner INTEGER, is_active INTEGER)");
    }

    /**
     * Fetched from DataSource on each call rather than kept.
     */
    SQLiteDatabase database() {
        return dataSource.getDatabase();
    }

    /**
     * Lets GroupManager queue its work behind this class's own tasks.
     */
    void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * The thread's messages with the given read flag (1 read, 0 unread), oldest first.
     */
    public MessageCursor queryMessages(String threadId, int isRead) {
        // The read flag is bound as a string; ordering by creation_time and then _id keeps
        // messages from the same millisecond in insertion order.
        return new MessageCursor(database().query(TABLE, null, "thread_id=? AND is_read=?",
                new String[]{threadId, Integer.toString(isRead)}, null, null, "creation_time, _id"));
    }

    /**
     * All messages of a thread, oldest first.
     */
    public MessageCursor queryThread(String threadId) {
        return new MessageCursor(database().query(TABLE, null, "thread_id=?", new String[]{threadId}, null, null, "creation_time, _id"));
    }

    /**
     * The latest message of each thread, the thread with the newest first.
     */
    public MessageCursor queryConversations() {
        // For each row, the subquery picks its thread's newest _id, and only that row passes; e.g.
        // two rows at the same time with _id 3 and 7 yield _id 7.
        return new MessageCursor(database().rawQuery("SELECT * FROM messages m WHERE _id = (SELECT _id FROM messages "
                + "WHERE thread_id = m.thread_id ORDER BY creation_time DESC, _id DESC LIMIT 1) ORDER BY creation_time DESC, _id DESC", null));
    }

    public MessageCursor queryMessage(long rowId) {
        return new MessageCursor(database().query(TABLE, null, "_id=?", new String[]{Long.toString(rowId)}, null, null, null));
    }

    /**
     * Incoming messages not read yet, in all threads.
     */
    public int getUnreadCount() {
        // Outgoing rows are excluded, although they are stored as read anyway.
        Cursor cursor = database().rawQuery("SELECT COUNT(*) FROM messages WHERE is_read=0 AND outgoing=0", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Marks the thread's incoming messages read, announces it, and reports them read to the
     * server. Nothing happens when none was unread.
     */
    public void markAsRead(String threadId) {
        // The server ids are collected before the update, because the update clears the flags this
        // filter selects on.
        Cursor cursor = database().query(TABLE, new String[]{"server_id"}, "thread_id=? AND is_read=0 AND outgoing=0",
                new String[]{threadId}, null, null, null);
        final ArrayList<SyncMessageProxy> read = new ArrayList<SyncMessageProxy>();
        int count = cursor.getCount();
        while (cursor.moveToNext()) {
            read.add(new SyncMessageProxy(Long.toString(cursor.getLong(0)), SyncMessageProxy.eRequestType.READ));
        }
        cursor.close();
        // Returning here skips the update, both broadcasts and the server request.
        if (count == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // The same filter as the query, so exactly the rows just collected become read.
        database().update(TABLE, values, "thread_id=? AND is_read=0 AND outgoing=0", new String[]{threadId});
        broadcast(new Intent(ACTION_MESSAGE_READ).putExtra(EXTRA_THREAD_ID, threadId));
        notifyThread(threadId);
        // The read report goes on the background thread; its response is not checked, so a failed
        // report leaves the rows read locally.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                new PutMessagesRequest(read).execute();
            }
        });
    }

    /**
     * Stores a new outgoing message (rowId -1) or retries a stored one, then posts it in the
     * background. A message with neither text nor attachment is not sent and gives -1.
     */
    public long sendMessage(long rowId, final Conversation conversation, final String text, final Attachment attachment) {
        // Whitespace-only text counts as empty: e.g. "  " trims to length 0 and gives -1 when
        // there is no attachment.
        if (attachment == null && (text == null || text.trim().length() == 0)) {
            Logger.getInstance().log("MessageManager.sendMessage() empty message not sent");
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("status", MessageCursor.STATUS_SENDING);
        // A new message gets a full row; a retry only resets status to sending and keeps the
        // stored body, while post sends the text and attachment passed in now.
        if (rowId < 0) {
            // Requires updateAccount to have set the session.
            IAccountData account = AppSession.getInstance().getSession().getAccountData();
            values.put("thread_id", conversation.getId());
            values.put("sender_id", account.getSipData().getSolvidorId());
            values.put("sender_name", account.getAccountName());
            values.put("body", text);
            values.put("type", typeOf(attachment).ordinal());
            values.put("outgoing", 1);
            // Outgoing rows are stored as read, so they never count toward unread totals.
            values.put("is_read", 1);
            values.put("creation_time", System.currentTimeMillis());
            if (attachment != null) {
                values.put("metadata", attachment.getMetadata());
                // Audio gets no preview; for others the small thumbnail is built now, on the
                // caller's thread.
                values.put("thumbnail", attachment.shouldSkipThumbnail() ? null : attachment.getThumbnail(context, false));
                values.put("file_path", attachment.getFile().getAbsolutePath());
            }
            // The new _id becomes the id that post updates and that the caller gets back.
            rowId = database().insert(TABLE, null, values);
        } else {
            database().update(TABLE, values, "_id=?", new String[]{Long.toString(rowId)});
        }
        // Announced before posting, so the thread shows the message in its sending state.
        notifyThread(conversation.getId());
        final long id = rowId;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                post(id, conversation, text, attachment);
            }
        });
        return rowId;
    }

    /**
     * synchronized on this instance, so a post never runs alongside syncMessages or
     * syncMissedCalls.
     */
    private synchronized void post(long rowId, Conversation conversation, String text, Attachment attachment) {
        PostMessageResponse response = null;
        try {
            // An exception leaves response null, and the message is then marked failed.
            response = PostMessageRequest.postMessage(context, conversation, text, attachment, rowId, null);
        } catch (Exception e) {
            Logger.getInstance().log(LogCategory.NETWORK, "MessageManager.post()", e);
        }
        ContentValues values = new ContentValues();
        // Only 201 counts as sent; the server's id and creation time replace the local ones, so
        // when a later sync returns this message, store finds the server id and skips it.
        if (response != null && response.getResponseCode() == HttpResponseCode.OK_201) {
            values.put("status", MessageCursor.STATUS_SENT);
            values.put("server_id", response.MessageID);
            values.put("creation_time", response.CreationDate);
        } else {
            // The row is kept with its content, so it can be retried by its id.
            values.put("status", MessageCursor.STATUS_FAILED);
        }
        database().update(TABLE, values, "_id=?", new String[]{Long.toString(rowId)});
        notifyThread(conversation.getId());
    }

    /**
     * Contact, Location and a missing attachment all map to Text.
     */
    private static MessageType typeOf(Attachment attachment) {
        if (attachment == null) {
            return MessageType.Text;
        }
        switch (attachment.getType()) {
            case Image:
                return MessageType.Image;
            case Video:
                return MessageType.Video;
            case Audio:
                return MessageType.Audio;
            default:
                return MessageType.Text;
        }
    }

    /**
     * Fetches the messages created since the last sync and stores the new ones. Returns how many
     * were new, or -1 when the server could not be asked.
     */
    public synchronized int syncMessages() {
        // A watermark of 0 on first use asks the server for every message.
        long newerTime = prefs.getLong("last_message_time", 0);
        GetMessagesResponse response = new GetMessagesRequest(newerTime, GetMessagesRequest.eMessagesType.Messaging).execute();
        // -1 tells a failed request apart from a sync with 0 new messages.
        if (response == null || response.getResponseCode() != HttpResponseCode.OK_200) {
            return -1;
        }
        int added = 0;
        // Messages already stored are skipped, so an overlapping fetch adds nothing twice.
        for (RecievedMessageProxy proxy : response.Messages) {
            if (store(proxy)) {
                added++;
            }
        }
        // The watermark only moves forward, and only after all messages were stored; if storing
        // throws, the next sync fetches the same batch again.
        if (response.LastMessageDate > newerTime) {
            prefs.edit().putLong("last_message_time", response.LastMessageDate).apply();
        }
        return added;
    }

    /**
     * The missed calls created since the last call of this method.
     */
    public synchronized List<RecievedMessageProxy> syncMissedCalls() {
        // A separate watermark, so missed calls and messages advance independently.
        long newerTime = prefs.getLong("last_missed_call_time", 0);
        GetMessagesResponse response = new GetMessagesRequest(newerTime, GetMessagesRequest.eMessagesType.MissedCalls).execute();
        List<RecievedMessageProxy> calls = new ArrayList<RecievedMessageProxy>();
        if (response != null && response.getResponseCode() == HttpResponseCode.OK_200) {
            for (RecievedMessageProxy proxy : response.Messages) {
                // Strictly newer only: e.g. with a watermark of 1000, a call at time 1000 is left
                // out.
                if (Long.parseLong(proxy.CreationTime) > newerTime) {
                    calls.add(proxy);
                }
            }
            if (response.LastMessageDate > newerTime) {
                prefs.edit().putLong("last_missed_call_time", response.LastMessageDate).apply();
            }
        }
        // Empty both on failure and when there were no calls; these are returned, not stored.
        return calls;
    }

    /**
     * Inserts a message read from the server unless its server id is stored already. A new
     * unread incoming message that is no group event is announced.
     */
    private boolean store(RecievedMessageProxy proxy) {
        // Duplicate check by server id; a stored outgoing message matches once its post has
        // written the id.
        Cursor existing = database().query(TABLE, new String[]{"_id"}, "server_id=?", new String[]{proxy.MessageId}, null, null, null);
        boolean known = existing.getCount() > 0;
        existing.close();
        if (known) {
            return false;
        }
        boolean outgoing = proxy.Direction == RecievedMessageProxy.eDirection.Outgoing;
        boolean read = outgoing || proxy.ReadStatus == RecievedMessageProxy.eMessageReadStatus.Read;
        // The thread is the recipient for group messages and for the user's own outgoing ones, and
        // the sender otherwise: e.g. a message from 0vA to the user goes to thread 0vA.
        String threadId = (proxy.isGroupMessage() || outgoing) ? proxy.ToSolvidorId : proxy.FromSolvidorId;
        // Used only for the type and the notification text; unreadable metadata gives null, and
        // the row is then typed Text.
        Attachment attachment = proxy.attachmentMetadata == null ? null : Attachment.fromMetadata(proxy.attachmentMetadata);

        ContentValues values = new ContentValues();
        values.put("server_id", Long.parseLong(proxy.MessageId));
        values.put("thread_id", threadId);
        values.put("sender_id", proxy.FromSolvidorId);
        values.put("sender_name", proxy.FromDisplayName);
        values.put("body", proxy.Body);
        // System messages are typed System whatever they carry; system_type keeps the enum name,
        // e.g. GRP_NAME.
        values.put("type", (proxy.isSystemMessage ? MessageType.System : typeOf(attachment)).ordinal());
        values.put("system_type", proxy.isSystemMessage ? proxy.MessageType.name() : null);
        values.put("outgoing", outgoing ? 1 : 0);
        values.put("status", outgoing ? MessageCursor.STATUS_SENT : MessageCursor.STATUS_RECEIVED);
        values.put("is_read", read ? 1 : 0);
        values.put("creation_time", Long.parseLong(proxy.CreationTime));
        values.put("metadata", proxy.attachmentMetadata);
        // No file_path yet; it is set only once downloadAttachment finishes.
        values.put("thumbnail", proxy.Thumbnail);
        database().insert(TABLE, null, values);
        notifyThread(threadId);

        // Outgoing messages are read, so they never reach this broadcast; group events are never
        // announced.
        if (!read && !proxy.isSystemMessage) {
            Intent intent = new Intent(ACTION_NEW_MESSAGE)
                    .putExtra("EXTRA_FROM_NAME", proxy.FromDisplayName)
                    .putExtra(EXTRA_TEXT, describe(proxy.Body, attachment))
                    .putExtra("EXTRA_FROM_ID", proxy.FromSolvidorId)
                    .putExtra("EXTRA_TO_ID", proxy.ToSolvidorId)
                    .putExtra("EXTRA_SEND_TYPE", proxy.SendType == null ? SendType.Onnet.ordinal() : proxy.SendType.ordinal())
                    .putExtra(EXTRA_TAG, proxy.MessageId)
                    .putExtra("EXTRA_CREATION_TIME", Long.parseLong(proxy.CreationTime))
                    .putExtra("message_meta_data", proxy.attachmentMetadata)
                    .putExtra("message_thumbnail", proxy.Thumbnail);
            broadcast(intent);
        }
        return true;
    }

    /**
     * The text a notification shows: the body, or the attachment kind when there is none.
     */
    private static String describe(String body, Attachment attachment) {
        if ((body == null || body.length() == 0) && attachment != null) {
            // Audio shows "Audio note"; other kinds show their enum name, e.g. "Image". Text
            // present wins over the attachment.
            return attachment.getType() == AttachmentType.Audio ? "Audio note" : attachment.getType().name();
        }
        return body;
    }

    /**
     * Fetches a received attachment into the media folder in the background, through cloud
     * storage when it is enabled, and records the file on the row once it is complete.
     */
    public void downloadAttachment(final long rowId) {
        MessageCursor cursor = queryMessage(rowId);
        // A missing row, or a row without metadata, does nothing.
        if (!cursor.moveToFirst() || cursor.getMetadata() == null) {
            cursor.close();
            return;
        }
        final Attachment attachment = Attachment.fromMetadata(cursor.getMetadata());
        // The size from the metadata, or 0, becomes the transfer's expected total.
        final int size = sizeOf(cursor.getMetadata());
        final long serverId = cursor.getServerId();
        final String threadId = cursor.getThreadId();
        final long creationTime = cursor.getCreationTime();
        // The cursor is closed before queuing, because the task uses only the copied values.
        cursor.close();
        if (attachment == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MessagesTransferState state = new MessagesTransferState(rowId, serverId, creationTime,
                        MessagesTransferState.TransferDirection.Download, 0, size, attachment);
                IMessageTransferListener listener = new DownloadListener(rowId, threadId);
                // The file is fetched by the name from the metadata and saved to the file
                // fromMetadata chose in the media folder.
                String fileName = attachment.getFile().getName();
                // Either path hands the same state and listener to the transfer, so completion is
                // recorded the same way.
                if (ServerConfig.getInstance().isCloudStorageEnabled()) {
                    GetAmazonCloudTokenResponse token = new GetAmazonCloudTokenRequest(true, serverId, fileName).execute();
                    token.download(attachment, state, listener, 3);
                } else {
                    GetSolvidorAttachmentResponse response = new GetSolvidorAttachmentRequest(serverId, fileName).execute();
                    response.saveToFile(attachment, state, listener);
                }
            }
        });
    }

    /**
     * 0 for a missing size or unreadable JSON.
     */
    private static int sizeOf(String metadata) {
        try {
            return new JSONObject(metadata).optInt("size");
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Records a completed download on its row.
     */
    private class DownloadListener implements IMessageTransferListener {
        private final long rowId;
        private final String threadId;

        DownloadListener(long rowId, String threadId) {
            this.rowId = rowId;
            this.threadId = threadId;
        }

        @Override
        public int getGroupID() {
            return 0;
        }

        @Override
        public long getRowID() {
            return rowId;
        }

        /**
         * Progress is ignored; only completion changes the row.
         */
        @Override
        public void onTransferProgress(MessagesTransferState progress) {
        }

        @Override
        public void onTransferFinish(eTransferStatus status, MessagesTransferState progress, File downloadedFile) {
            // The path is recorded only on success with a file; the thread is announced either
            // way, so listeners re-read the row.
            if (status == eTransferStatus.Success && downloadedFile != null) {
                ContentValues values = new ContentValues();
                values.put("file_path", downloadedFile.getAbsolutePath());
                database().update(TABLE, values, "_id=?", new String[]{Long.toString(rowId)});
            }
            notifyThread(threadId);
        }
    }

    void notifyThread(String threadId) {
        broadcast(new Intent(ACTION_THREAD_UPDATED).putExtra(EXTRA_THREAD_ID, threadId));
    }

    private void broadcast(Intent intent) {
        // A local broadcast, delivered only inside this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
