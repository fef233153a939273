/*
 * Final step of saving group edits: it hides the loading dialog, then closes GroupSettingsActivity
 * on success or shows the update error and leaves the screen open.
 */
package com.solvidor.TimeToCall.messaging_ui.group;

import com.solvidor.TimeToCall.R;
import com.solvidor.messaging.AppSession;

/**
 * Once the icon is set the group settings close.
 */
class GroupIconCallback implements AppSession.GroupCallback {
    private final GroupSettingsActivity activity;

    GroupIconCallback(GroupSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupUpdated(String groupId, boolean success) {
        activity.dismissLoadingDialog();
        if (success) {
            activity.finish();
        } else {
            activity.showMessageDialog(activity.getString(R.string.group_error_update));
        }
    }
}
