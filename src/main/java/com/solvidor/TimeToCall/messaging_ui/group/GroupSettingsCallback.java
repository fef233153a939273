/*
 * Handles the result of adding participants or of creating the group; GroupSettingsFragment shows
 * the loading dialog before creating. It finds the settings fragment by its tag and uses that
 * fragment's editing flag to tell the two cases apart.
 */
package com.solvidor.TimeToCall.messaging_ui.group;

import android.app.Activity;

import com.solvidor.TimeToCall.Messages2.Messages2ThreadActivity;
import com.solvidor.TimeToCall.R;
import com.solvidor.messaging.AppSession;

/**
 * After participants are added the settings show the group again; after a group is created its
 * thread opens and the creation screens close.
 */
class GroupSettingsCallback implements AppSession.GroupCallback {
    private final GroupSettingsActivity activity;

    GroupSettingsCallback(GroupSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupUpdated(String groupId, boolean success) {
        activity.dismissLoadingDialog();
        if (!success) {
            activity.showMessageDialog(activity.getString(R.string.group_error_update));
            return;
        }
        GroupSettingsFragment fragment = (GroupSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_GROUP_SETTINGS_FRAGMENT");
        if (fragment.isEditing()) {
            // Popping the back stack shows the previous fragment screen again.
            activity.getSupportFragmentManager().popBackStack();
        } else {
            // In creation mode the name comes from the fragment's arguments, and groupId is the id
            // this callback received.
            Messages2ThreadActivity.showThreadBasic(activity, null, fragment.getGroupName(), groupId, null, false, false);
            // RESULT_OK tells the screen that started this activity that the group now exists.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
