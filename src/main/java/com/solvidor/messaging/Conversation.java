package com.solvidor.messaging;

/**
 * The other side of a thread: a user (by Solvidor id or phone number) or a group. Group ids start
 * with "0g", user Solvidor ids with "0v".
 */
public class Conversation {

    private final String id;
    private final String displayName;

    public Conversation(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public static boolean isGroupId(String id) {
        return id != null && id.startsWith("0g");
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isGroup() {
        return isGroupId(id);
    }

    public boolean isValid() {
        return id != null && id.length() > 0;
    }
}
