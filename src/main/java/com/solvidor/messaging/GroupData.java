/*
 * Holds one messaging group's id, name, member list and active flag. It is built in one of three
 * ways: from joined group and member database rows, from a JSON string parsed by Gson, or as an
 * empty placeholder. The cursor constructor drops duplicate members, records each distinct
 * member's position by display name and keeps only active members in the stored member array.
 * Owner checks and index lookups then read that array and map, and the current user is matched by
 * the session's account name.
 */
package com.solvidor.messaging;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.GsonBuilder;
import com.solvidor.infrastructure.util.StringUtils;
import com.solvidor.TimeToCall.ARS.Ver3.Proxies.Data.Messages.group.ContactDetailsGroup;
import com.solvidor.TimeToCall.ARS.Ver3.Proxies.Data.Messages.group.GroupJsonData;

import java.util.HashMap;
import java.util.HashSet;

public class GroupData {

    private GroupJsonData jsonData;
    /**
     * Active members keyed by display name. Only the cursor constructor fills it from rows, so it
     * stays null for instances parsed from JSON.
     */
    private HashMap<String, ContactDetailsGroup> activeMembersByName;
    /**
     * Position of each distinct member in cursor order, inactive members included. For example,
     * rows A (active), B (inactive), A again and C give A=0, B=1, C=2. It stays null unless the
     * cursor constructor ran.
     */
    private HashMap<String, Integer> memberIndexes;
    private String currentUserId;

    /**
     * Set only by the cursor constructor, so JSON and empty instances always report false.
     */
    private boolean active = false;

    public static GroupData fromJson(String jsonString) {
        return new GroupData(jsonString);
    }

    public static GroupData createEmpty(Context context) {
        return new GroupData(context);
    }

    public GroupData(Cursor cursor, Context context) {
        // Group id, name and active flag come from the first row only; every row, that first one
        // included, is then read as one member.
        cursor.moveToFirst();

        jsonData = new GroupJsonData();
        jsonData.setGroupId(cursor.getString(cursor.getColumnIndex("groups_group_id")));
        jsonData.setName(cursor.getString(cursor.getColumnIndex("groups_group_name")));
        active = cursor.getInt(cursor.getColumnIndex("groups_group_is_active")) != 0;

        HashSet<ContactDetailsGroup> allGroupMembers = new HashSet<ContactDetailsGroup>(cursor.getCount());
        activeMembersByName = new HashMap<String, ContactDetailsGroup>(cursor.getCount());
        memberIndexes = new HashMap<String, Integer>(cursor.getCount());


        // Column positions are resolved once here rather than on every row of the loop.
        final int MEMBER_DISPLAY_NAME_COL_INDEX = cursor.getColumnIndex("group_members_member_display_name");
        final int MEMBER_ID_COL_INDEX = cursor.getColumnIndex("group_members_member_id");
        final int IS_OWNER_COL_INDEX = cursor.getColumnIndex("group_members_is_owner");
        final int MEMBER_IS_ACTIVE_COL_INDEX = cursor.getColumnIndex("group_members_is_active");

        // Compared against each row's display name to spot the signed-in user's own row.
        final String ownAccountName = AppSession.getInstance().getSession().getAccountData().getAccountName();
        int curIndex = 0;

        while (cursor.isAfterLast() == false) {
            String currentMemberDisplayName = cursor.getString(MEMBER_DISPLAY_NAME_COL_INDEX);

            // The current user's own entry takes the account's Solvidor ID instead of the stored member ID
            String currentMemberId = StringUtils.isEqual(ownAccountName, currentMemberDisplayName) ?
                    AppSession.getInstance().getSession().getAccountData().getSipData().getSolvidorId() :
                    cursor.getString(MEMBER_ID_COL_INDEX);

            ContactDetailsGroup groupMember = new ContactDetailsGroup(
                    currentMemberId,
                    currentMemberDisplayName,
                    cursor.getInt(IS_OWNER_COL_INDEX) != 0,
                    cursor.getInt(MEMBER_IS_ACTIVE_COL_INDEX) != 0);

            // Skip duplicate members
            if (allGroupMembers.add(groupMember)) {
                memberIndexes.put(groupMember.getDisplayName(), Integer.valueOf(curIndex++));

                if (groupMember.isActive()) {
                    activeMembersByName.put(groupMember.getDisplayName(), groupMember);
                }
            }

            cursor.moveToNext();
        }

        //"Filter" the jsonData member views to match the DB filtered members view
        jsonData.setMembers(new ContactDetailsGroup[activeMembersByName.size()]);
        // toArray fills the presized array in HashMap iteration order, so getMembers order need
        // not match cursor order or memberIndexes; use getMemberIndex for a member's position.
        activeMembersByName.values().toArray(jsonData.getMembers());
    }

    /**
     * Only jsonData is set here, so memberIndexes and activeMembersByName stay null and the active
     * flag stays false.
     */
    public GroupData(String jsonString) {
        jsonData = new GsonBuilder().create().fromJson(jsonString, GroupJsonData.class);
    }

    private GroupData(Context context) {
        jsonData = new GroupJsonData();
        activeMembersByName = new HashMap<String, ContactDetailsGroup>();
        currentUserId = "";
    }

    public String getGroupId() {
        return jsonData.getGroupId();
    }

    public String getName() {
        return jsonData.getName();
    }

    public ContactDetailsGroup[] getMembers() {
        return jsonData.getMembers();
    }

    public boolean isCurrentUserOwner() {
        String currentUserDisplayName = AppSession.getInstance().getSession().getAccountData().getAccountName();
        return isOwner(currentUserDisplayName);
    }

    /**
     * Linear scan of the stored members. A match needs a role equal to "OWNER" ignoring case and a
     * display name equal to userName by StringUtils.isEqual.
     */
    public boolean isOwner(String userName) {
        ContactDetailsGroup[] members = jsonData.getMembers();

        for (int i = 0; i < members.length; ++i) {
            if (members[i].getRole().equalsIgnoreCase("OWNER") &&
                    StringUtils.isEqual(userName, members[i].getDisplayName())) {

                return true;
            }
        }

        return false;
    }

    /**
     * Returns 0 both when the map is absent and when the name is unknown, so 0 cannot be told
     * apart from the first member's index.
     */
    public int getMemberIndex(String displayName) {
        Integer index = (memberIndexes != null) ? memberIndexes.get(displayName) : null;
        return (index != null) ? index : 0;
    }

    public boolean hasGroupId() {
        return StringUtils.isNotEmpty(jsonData.getGroupId());
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        ContactDetailsGroup[] members = jsonData.getMembers();

        sb.append("GroupID=").append(jsonData.getGroupId())
                .append(" GroupName=").append(jsonData.getName())
                .append(" Member count=").append((members != null) ? members.length : null);

        return sb.toString();
    }

    public GroupJsonData getJsonData() {
        return jsonData;
    }
}
