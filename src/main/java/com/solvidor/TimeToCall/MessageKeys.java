package com.solvidor.TimeToCall;

/**
 * String table keys of the invite dialogs' buttons.
 */
public final class MessageKeys {

    private MessageKeys() {
    }

    public static String getInviteButtonKey() {
        return "ACCOUNT_BUTTON_INVITE";
    }

    public static String getTellFriendsKey() {
        return "ACCOUNT_DIALOG_TELL_FRIENDS_BUTTON_POSITIVE";
    }
}
