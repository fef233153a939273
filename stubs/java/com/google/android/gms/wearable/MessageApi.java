package com.google.android.gms.wearable;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.k;

/**
 * Stand-in for the Wearable message API. With no watch connected no message ever arrives for a
 * listener, and a message sent to a node fails.
 */
public final class MessageApi {

    /** Result of sending a message to a node. */
    public static final class SendMessageResult {
        private final boolean success;

        SendMessageResult(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    MessageApi() {
    }

    /** addListener */
    public void a(k client, i listener) {
    }

    /** removeListener */
    public void b(k client, i listener) {
    }

    /** sendMessage: there is no node to deliver to. */
    public PendingResult<SendMessageResult> a(k client, String nodeId, String path, byte[] data) {
        return new PendingResult<SendMessageResult>(new SendMessageResult(false));
    }
}
