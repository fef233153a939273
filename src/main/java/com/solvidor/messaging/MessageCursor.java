/*
 * Wraps a cursor over messages rows and reads each field by column name, so the query must select
 * every column a getter touches; getColumnIndexOrThrow throws for a missing one. The STATUS_
 * values are what MessageManager writes to the status column.
 */
package com.solvidor.messaging;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Rows of the messages table, read by column name.
 */
public class MessageCursor extends CursorWrapper {

    /**
     * Written when a send is queued or retried.
     */
    public static final int STATUS_SENDING = 0;
    public static final int STATUS_SENT = 1;
    /**
     * A failed post; sendMessage can retry the row by its id.
     */
    public static final int STATUS_FAILED = 2;
    /**
     * Given to every incoming message when it is stored.
     */
    public static final int STATUS_RECEIVED = 3;

    public MessageCursor(Cursor cursor) {
        super(cursor);
    }

    private String text(String column) {
        return getString(getColumnIndexOrThrow(column));
    }

    private long number(String column) {
        return getLong(getColumnIndexOrThrow(column));
    }

    public long getRowId() {
        return number("_id");
    }

    public long getServerId() {
        return number("server_id");
    }

    public String getThreadId() {
        return text("thread_id");
    }

    public String getSenderName() {
        return text("sender_name");
    }

    public String getBody() {
        return text("body");
    }

    public MessageType getType() {
        // The column holds a MessageType ordinal, so reordering MessageType changes how stored
        // rows read.
        return MessageType.values()[(int) number("type")];
    }

    /**
     * The group message type (GRP_NAME ...) of a system message, null for others.
     */
    public String getSystemType() {
        return text("system_type");
    }

    public boolean isOutgoing() {
        return number("outgoing") != 0;
    }

    public int getStatus() {
        return (int) number("status");
    }

    public boolean isRead() {
        return number("is_read") != 0;
    }

    public long getCreationTime() {
        return number("creation_time");
    }

    public String getMetadata() {
        return text("metadata");
    }

    public byte[] getThumbnail() {
        // Null when no preview was stored, as for audio notes.
        return getBlob(getColumnIndexOrThrow("thumbnail"));
    }

    /**
     * The local file of the attachment, null until it is there.
     */
    public String getFilePath() {
        // Written only by a finished download or by sendMessage for a local file.
        return text("file_path");
    }
}
