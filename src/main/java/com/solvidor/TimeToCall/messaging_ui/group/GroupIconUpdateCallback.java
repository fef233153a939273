/*
 * Callback for the name update. On success it starts the icon update through
 * GroupSettingsActivity.updateGroupIcon with the bitmap kept from construction, so the name and
 * the icon are sent one after the other.
 */
package com.solvidor.TimeToCall.messaging_ui.group;

import android.graphics.Bitmap;

import com.solvidor.TimeToCall.R;
import com.solvidor.messaging.AppSession;

/**
 * Once the new name is set, goes on with the icon.
 */
class GroupIconUpdateCallback implements AppSession.GroupCallback {
    private final GroupSettingsActivity activity;
    private final GroupSettingsFragment fragment;
    private final Bitmap groupImage;

    GroupIconUpdateCallback(GroupSettingsActivity activity, GroupSettingsFragment fragment, Bitmap groupImage) {
        this.activity = activity;
        this.fragment = fragment;
        this.groupImage = groupImage;
    }

    @Override
    public void onGroupUpdated(String groupId, boolean success) {
        if (success) {
            GroupSettingsActivity.updateGroupIcon(activity, groupImage);
        } else {
            // On failure the icon is not sent at all.
            activity.showMessageDialog(activity.getString(R.string.group_error_update));
        }
    }
}
