package com.solvidor.messaging.proxies.data;

import com.solvidor.messaging.SendType;

/**
 * One message as the message server's JSON holds it; Gson fills the fields by name.
 */
public class MessageGson {
    public int attachmentsCount;
    public String body;
    public long creationTime;
    public String deviceIp;
    public String direction;
    public long lastModifyTime;
    public long messageId;
    public String messageType;
    public String subType;
    public String to;
    public String push;
    public long sendTime;
    public String status;
    public String userStatus;
    public String from;
    public String fromDisplayName;
    public String iconfSeqIDd;
    public String data;
    public String sendType;

    public SendType getSendType() {
        return SendType.fromValue(sendType);
    }

    /**
     * Leaves the body out, so the line can be logged.
     */
    @Override
    public String toString() {
        return "messageId=" + messageId + " type=" + messageType + " from=" + from + " to=" + to
                + " direction=" + direction + " creationTime=" + creationTime + " userStatus=" + userStatus;
    }
}
