/*
 * Holds one server message after its string fields are turned into the app's enums. Direction,
 * message type and read status each have a case-insensitive parser that falls back to a default
 * instead of failing. isGroupMessage relies on the GRP_ prefix of the type names.
 */
package com.solvidor.messaging.proxies.data;

import com.solvidor.messaging.MissedCallType;
import com.solvidor.messaging.SendType;

/**
 * One message read from the message server, in the form the app stores.
 */
public class RecievedMessageProxy {

    public enum eDirection {
        Incoming,
        Outgoing;

        /**
         * "O" is outgoing; anything else is incoming.
         */
        public static eDirection getDirection(String value) {
            // Null also maps to Incoming, because equalsIgnoreCase returns false for null.
            return "O".equalsIgnoreCase(value) ? Outgoing : Incoming;
        }
    }

    public enum eMessageType {
        SMS,
        MissedCall,
        GRP_SMS,
        GRP_CREATE,
        GRP_JOIN,
        GRP_LEAVE,
        GRP_ICON,
        GRP_NAME,
        Unknown;

        /**
         * Matches the constant names one by one, ignoring case. For example "grp_join" gives
         * GRP_JOIN, while null or "MMS" give Unknown.
         */
        public static eMessageType getMessageType(String value) {
            for (eMessageType type : values()) {
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return Unknown;
        }
    }

    public enum eMessageReadStatus {
        Unread,
        Read;

        /**
         * Only "READ" counts as read.
         */
        public static eMessageReadStatus getReadStatus(String value) {
            // For example "read" is Read, while null, "UNREAD" or "DELIVERED" are all Unread.
            return "READ".equalsIgnoreCase(value) ? Read : Unread;
        }
    }

    public int AttachmentsCount;
    public String Body;
    public String CreationTime;
    public String DeviceIp;
    public eDirection Direction;
    public String LastModifyTime;
    public String MessageId;
    public eMessageType MessageType;
    public String SubType;
    public String ToSolvidorId;
    public String Push;
    public String SendTime;
    public String Status;
    public eMessageReadStatus ReadStatus;
    public String FromSolvidorId;
    public String FromDisplayName;
    public String IconfSeqID;
    public SendType SendType;
    public MissedCallType MissedCallType;
    public boolean isSystemMessage;
    public String attachmentMetadata;
    public byte[] Thumbnail;

    public boolean isGroupMessage() {
        // Any constant whose name starts with GRP_ counts, so a new GRP_ constant becomes a group
        // message without changing this method. SMS, MissedCall, Unknown and a null type do not
        // count.
        return MessageType != null && MessageType.name().startsWith("GRP_");
    }
}
