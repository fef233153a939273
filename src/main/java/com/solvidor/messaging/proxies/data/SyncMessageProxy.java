package com.solvidor.messaging.proxies.data;

/**
 * One message id with the state change that PutMessagesRequest reports for it.
 */
public class SyncMessageProxy {

    public enum eRequestType {
        READ,
        DELETE;

        /**
         * Unknown names give null.
         */
        public static eRequestType getType(String value) {
            for (eRequestType type : values()) {
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    public final String MessageID;
    public final eRequestType RequestType;

    public SyncMessageProxy(String messageId, eRequestType requestType) {
        MessageID = messageId;
        RequestType = requestType;
    }
}
