/*
 * Reads and writes the msg_groups and group_members tables through MessageManager's database and
 * runs network work on its single background thread. saveGroup rewrites one group from a group
 * event, as GroupMessageHelper calls it. update does not touch the tables itself: it posts the
 * change and then runs syncMessages. getGroupData and getGroupAvatar read the stored state for
 * display.
 */
package com.solvidor.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.solvidor.TimeToCall.ARS.Ver3.Proxies.Data.Messages.group.ContactDetailsGroup;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.messaging.proxies.GroupRequest;
import com.solvidor.messaging.proxies.PostMessageResponse;

/**
 * Keeps the groups the user belongs to, with their members and icons, and sends group changes to
 * the message server.
 */
public class GroupManager {

    private final Context context;
    private final MessageManager messageManager;
    /**
     * Bound to the main looper, so callbacks reach the UI thread whichever thread runs update.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    GroupManager(Context context, MessageManager messageManager) {
        this.context = context;
        this.messageManager = messageManager;
    }

    /**
     * An empty GroupData for a group that is not stored.
     */
    public GroupData getGroupData(String groupId) {
        // An inner join, so a group stored without member rows returns no rows and reads as empty.
        // The aliases prefix each column with its table name.
        Cursor cursor = messageManager.database().rawQuery("SELECT g.group_id AS groups_group_id, g.group_name AS groups_group_name, "
                + "g.group_is_active AS groups_group_is_active, m.member_display_name AS group_members_member_display_name, "
                + "m.member_id AS group_members_member_id, m.is_owner AS group_members_is_owner, m.is_active AS group_members_is_active "
                + "FROM msg_groups g JOIN group_members m ON g.group_id = m.group_id WHERE g.group_id = ?", new String[]{groupId});
        try {
            // The cursor is closed right after GroupData is built, so GroupData cannot keep it
            // open.
            return cursor.getCount() > 0 ? new GroupData(cursor, context) : GroupData.createEmpty(context);
        } finally {
            cursor.close();
        }
    }

    /**
     * Null when the group has no icon.
     */
    public Bitmap getGroupAvatar(String groupId) {
        Cursor cursor = messageManager.database().query("msg_groups", new String[]{"icon_path"}, "group_id=?", new String[]{groupId}, null, null, null);
        try {
            // A null path, or a file BitmapFactory cannot decode, both give null.
            return cursor.moveToFirst() && cursor.getString(0) != null ? BitmapFactory.decodeFile(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the group as a group event describes it: name, members, and whether the user is still
     * a member. An icon path of null keeps the stored icon.
     */
    void saveGroup(GroupData group, String iconPath) {
        String groupId = group.getGroupId();
        // Requires updateAccount to have set the session; it is used to find the user among the
        // members.
        String ownId = AppSession.getInstance().getSession().getAccountData().getSipData().getSolvidorId();
        boolean active = false;
        SQLiteDatabase db = messageManager.database();
        // One transaction, so readers never see the members deleted without the new ones inserted.
        db.beginTransaction();
        try {
            // Members are replaced wholesale; group_members has no key, so inserting without this
            // delete would duplicate rows.
            db.delete("group_members", "group_id=?", new String[]{groupId});
            for (ContactDetailsGroup member : group.getMembers()) {
                ContentValues values = new ContentValues();
                values.put("group_id", groupId);
                values.put("member_id", member.getUserId());
                values.put("member_display_name", member.getDisplayName());
                // Case-insensitive, so "owner" also counts; any other role, or none, gives 0.
                values.put("is_owner", "OWNER".equalsIgnoreCase(member.getRole()) ? 1 : 0);
                values.put("is_active", 1);
                db.insert("group_members", null, values);
                // The user stays active only if their own id is among the members: e.g. after a
                // removal the event lists others only, and group_is_active becomes 0.
                active |= ownId != null && ownId.equals(member.getUserId());
            }
            ContentValues values = new ContentValues();
            values.put("group_id", groupId);
            values.put("group_name", group.getName());
            values.put("group_is_active", active ? 1 : 0);
            // Leaving icon_path out of the values keeps the stored icon on update; a newly
            // inserted row starts with none.
            if (iconPath != null) {
                values.put("icon_path", iconPath);
            }
            // Update first; 0 rows changed means the group is new, so it is inserted instead.
            if (db.update("msg_groups", values, "group_id=?", new String[]{groupId}) == 0) {
                db.insert("msg_groups", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sends one group change (GRP_CREATE, GRP_NAME, GRP_ICON or GRP_JOIN) in the background, then
     * fetches the resulting group events, and reports the outcome on the main thread.
     */
    void update(final String messageType, final String groupId, final String name, final byte[] icon,
                final Conversation[] members, final AppSession.GroupCallback callback) {
        // Queued on MessageManager's single thread, so group changes run in order with sends, read
        // reports and downloads.
        messageManager.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    PostMessageResponse response = new GroupRequest(messageType, groupId, name, icon, members).execute();
                    // Only 201 counts as success; any other code, a null response or an exception
                    // is failure.
                    success = response != null && response.getResponseCode() == HttpResponseCode.OK_201;
                    if (success) {
                        // The sync's own result is not checked, so success reflects the post
                        // alone.
                        messageManager.syncMessages();
                    }
                } catch (Exception e) {
                    Logger.getInstance().log(LogCategory.NETWORK, "GroupManager.update() " + messageType, e);
                }
                final boolean result = success;
                if (callback != null) {
                    // Posted to the main thread; nothing is posted when callback is null.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onGroupUpdated(groupId, result);
                        }
                    });
                }
            }
        });
    }
}
