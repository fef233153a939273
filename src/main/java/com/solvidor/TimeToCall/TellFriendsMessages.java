package com.solvidor.TimeToCall;

/**
 * String table key of the tell-friends dialog's positive button, as MessageKeys gives it.
 */
public final class TellFriendsMessages {

    private TellFriendsMessages() {
    }

    public static String getTellFriendsKey() {
        return MessageKeys.getTellFriendsKey();
    }
}
