/*
 * Holds the progress of one attachment transfer and is passed to IMessageTransferListener
 * callbacks. Identifying fields are final, while mCurrent and mTotal are public and mutable.
 */
package com.solvidor.messaging.proxies;

import com.solvidor.messaging.Attachment;

public class MessagesTransferState {

    public static enum TransferDirection {
        Download, Upload
    }

    public final long mRowID;

    public final long mMessageID;

    public final long mMessageCreateTimestamp;

    /**
     * During a download this is updated by saveToFile with the number of bytes written so far.
     */
    public int mCurrent;
    public int mTotal;

    public final TransferDirection mDirection;

    public final Attachment mAttachment;


    public MessagesTransferState(long rowID, long messageID, long messageCreateTimestamp,
                                 TransferDirection direction, int current, int total) {
        // The six-argument form leaves mAttachment null.
        this(rowID, messageID, messageCreateTimestamp, direction, current, total, null);
    }

    public MessagesTransferState(long rowID, long messageID, long messageCreateTimestamp,
                                 TransferDirection direction, int current, int total, Attachment attachment) {
        this.mRowID = rowID;
        this.mMessageID = messageID;
        this.mDirection = direction;
        this.mCurrent = current;
        this.mTotal = total;
        this.mAttachment = attachment;
        this.mMessageCreateTimestamp = messageCreateTimestamp;
    }
}
