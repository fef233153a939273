/*
 * Hosts GroupSettingsFragment either for a new group, whose name, icon and participants come in
 * the intent, or for an existing one known only by id. It routes the fragment's edits to
 * AppSession. A name change calls setGroupName with a callback that also holds the icon, and
 * updateGroupIcon uploads the icon or finishes. Contact selections go to addGroupParticipants when
 * editing, or straight into the fragment otherwise. The settings fragment is always looked up by
 * its tag, so it must stay added under TAG_GROUP_SETTINGS_FRAGMENT.
 */
package com.solvidor.TimeToCall.messaging_ui.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.solvidor.TimeToCall.Activities.SolvidorBaseActivity;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.Contacts.Contact;
import com.solvidor.TimeToCall.Contacts.ContactScope;
import com.solvidor.TimeToCall.contacts_browser.ContactBrowserFragment;
import com.solvidor.TimeToCall.contacts_browser.GroupEditListener;
import com.solvidor.TimeToCall.messaging_ui.MaxParticipantsProvider;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.DimensionUtils;
import com.solvidor.messaging.AppSession;
import com.solvidor.messaging.Conversation;

public class GroupSettingsActivity extends SolvidorBaseActivity implements GroupEditListener, GroupNameAndIconListener {


    /**
     * Static bridge so other code in the package can reach the private updateGroupIcon.
     */
    static void updateGroupIcon(GroupSettingsActivity activity, Bitmap groupImage) {
        activity.updateGroupIcon(groupImage);
    }

    /**
     * isEditing decides which extras exist: editing sends only the group id, while creation sends
     * the name, the icon compressed to JPEG at quality 60, and the contact array. The fragment
     * later reads them all as its arguments.
     */
    public static void start(Activity activity, String groupName, Bitmap groupImage, Contact[] selectedContacts, boolean isEditing, String groupId, int requestCode) {
        Logger.getInstance().log("GroupSettingsActivity.start()");
        Intent intent = new Intent(activity, GroupSettingsActivity.class);
        intent.putExtra("PARAM_IS_EDITING", isEditing);

        if (isEditing) {
            intent.putExtra("PARAM_GROUP_ID", groupId);
        } else {
            intent.putExtra("PARAM_GROUP_NAME", groupName);
            intent.putExtra("PARAM_GROUP_IMAGE", DimensionUtils.compressBitmap(groupImage, Bitmap.CompressFormat.JPEG, 60));
            intent.putExtra("PARAM_GROUP_PARTICIPANTS", selectedContacts);
        }

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solvidor_simple_fragment_activity);
        // After recreation the fragment manager restores the fragment, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            showGroupSettingsFragment();
        }


    }

    private void showGroupSettingsFragment() {
        GroupSettingsFragment groupSettingsFragment = new GroupSettingsFragment();
        // The launching intent's extras become the fragment's arguments unchanged.
        groupSettingsFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.messages_thread_activity_root, groupSettingsFragment, "TAG_GROUP_SETTINGS_FRAGMENT")
                .commit();
    }

    @Override
    public void onGroupNameAndIconChanged(String groupName, Bitmap groupImage) {
        GroupSettingsFragment groupSettingsFragment = getGroupSettingsFragment();

        dismissLoadingDialog();

        // A null name skips the rename and goes straight to the icon step; otherwise the icon goes
        // along with the rename callback.
        if (groupName != null) {
            AppSession.getInstance().setGroupName(groupSettingsFragment.getGroupId(), groupName, new GroupIconUpdateCallback(this, groupSettingsFragment, groupImage));
        } else updateGroupIcon(groupImage);
    }

    private void updateGroupIcon(Bitmap groupImage) {
        GroupSettingsFragment groupSettingsFragment = getGroupSettingsFragment();

        // With no icon there is nothing to upload, so the flow ends here.
        if (groupImage != null) {
            AppSession.getInstance().setGroupIcon(groupSettingsFragment.getGroupId(), groupImage, new GroupIconCallback(this));

        } else {
            finish();
            dismissLoadingDialog();
        }
    }

    private GroupSettingsFragment getGroupSettingsFragment() {
        return (GroupSettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GROUP_SETTINGS_FRAGMENT");
    }

    /**
     * Show fragment with group profile view, so user can choose group icon and name
     */
    public void showGroupProfileFragment(String groupId, String groupName, Bitmap groupImage) {
        GroupProfileFragment groupProfileFragment = new GroupProfileFragment();
        // The icon gets the same JPEG quality 60 compression as in start, and the back stack entry
        // lets Back return to the settings fragment.
        groupProfileFragment.setGroupProfile(groupId, groupName, DimensionUtils.compressBitmap(groupImage, Bitmap.CompressFormat.JPEG, 60), true);
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.messages_thread_activity_root, groupProfileFragment)
                .commit();
    }

    @Override
    public void onContactsSelected(Contact[] selectedContacts) {

        GroupSettingsFragment groupSettingsFragment = getGroupSettingsFragment();

        // When editing, the new contacts go to AppSession as participants of the existing group.
        // When creating, they are stored in the fragment and the browser is popped off the back
        // stack to show the settings again.
        if (groupSettingsFragment.isEditing()) {
            dismissLoadingDialog();
            AppSession.getInstance().addGroupParticipants(groupSettingsFragment.getGroupId(), convertToParticipants(selectedContacts), new GroupSettingsCallback(this));
        } else {
            groupSettingsFragment.setParticipants(selectedContacts);
            getSupportFragmentManager().popBackStack();
        }

    }

    /**
     * Builds one Conversation per contact from its phone number and display name, in the same
     * order and of the same length.
     */
    private Conversation[] convertToParticipants(Contact[] contacts) {
        Conversation[] participants = new Conversation[contacts.length];

        for (int i = 0; i < contacts.length; i++) {
            participants[i] = new Conversation(contacts[i].phoneNumber, contacts[i].displayName);
        }
        return participants;
    }

    public void showBrowseContactFragment(String[] excludePhoneNumbersList) {
        // Remaining slots are the maximum minus the excluded numbers minus one. With a maximum of
        // 10 and 4 excluded that leaves 5; with 9 excluded it leaves 0, so the error dialog shows
        // instead of the browser.
        int myOtherParticipants = MaxParticipantsProvider.getMaxParticipants() - excludePhoneNumbersList.length - 1;
        if (myOtherParticipants > 0) {
            ContactBrowserFragment contactBrowserFragment = new ContactBrowserFragment();
            contactBrowserFragment.setup(ContactScope.Onnet, true, excludePhoneNumbersList, myOtherParticipants, getString(R.string.group_browser_contacts_group_conversation_btn_text));

            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.messages_thread_activity_root, contactBrowserFragment)
                    .commit();
        } else showMessageDialog(getString(R.string.group_error_cannot_add_more_participants));
    }
}
