/*
 * Runs the first half of creating a group: a contact browser picks participants, a profile
 * fragment picks name and icon, then GroupSettingsActivity starts for a result. The selected
 * contacts are held in a field between those two callbacks and saved in the instance state so they
 * survive recreation. When the settings activity returns RESULT_OK this activity finishes too. Any
 * other result leaves the current fragment showing.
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
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;

public class GroupCreationActivity extends SolvidorBaseActivity implements GroupEditListener, GroupNameAndIconListener {

    /**
     * Marks results from GroupSettingsActivity in onActivityResult.
     */
    private static final int REQUEST_GROUP_SETTING = 101;

    /**
     * Set by onContactsSelected and passed on when the settings step starts; null until the
     * browser reports a selection.
     */
    private Contact[] selectedContacts;


    public static void start(Activity activity) {
        Intent intent = new Intent(activity, GroupCreationActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solvidor_simple_fragment_activity);

        // Only a fresh start adds the browser fragment. On recreation the fragment manager
        // restores the fragments, so just the contact array is rebuilt.
        if (savedInstanceState == null) {
            switchToBrowseContactFragment();
        } else {
            // Copied element by element into a new Contact[] so the field has that type whatever
            // runtime array type comes back from the bundle.
            Object[] tmpArray = (Object[]) savedInstanceState.getSerializable("EXTRA_SELECTED_CONTACTS");
            if (tmpArray != null) {
                selectedContacts = new Contact[tmpArray.length];
                for (int i = 0; i < tmpArray.length; i++) {
                    selectedContacts[i] = (Contact) tmpArray[i];
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the key onCreate reads back; a null field is saved as null, which onCreate skips.
        outState.putSerializable("EXTRA_SELECTED_CONTACTS", selectedContacts);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.getInstance().debug(LogCategory.GROUP_MESSAGES, String.format("GroupCreationActivity.onActivityResult() requestCode=%d resultCode=%d data=" + data, requestCode, resultCode));
        switch (requestCode) {
            case REQUEST_GROUP_SETTING:
                // Only success ends this activity; any other result code keeps the user on the
                // profile step.
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Show fragment with group profile view, so user can choose group icon and name
     */
    private void showCreateGroupProfileFragment() {
        Logger.getInstance().debug(LogCategory.GROUP_MESSAGES, String.format("GroupCreationActivity.switchToCreateGroupProfileFragment()"));
        // Added to the back stack so Back returns from the profile step to the contact browser.
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.messages_thread_activity_root, new GroupProfileFragment())
                .commit();
    }

    @Override
    public void onContactsSelected(Contact[] selectedContacts) {
        this.selectedContacts = selectedContacts;
        showCreateGroupProfileFragment();
    }

    public void switchToBrowseContactFragment() {
        Logger.getInstance().debug(LogCategory.GROUP_MESSAGES, String.format("GroupCreationActivity.switchToBrowseContactFragment()"));

        ContactBrowserFragment contactBrowserFragment = new ContactBrowserFragment();
        // The selection limit is one less than the provider's maximum, so a maximum of 10 allows 9
        // contacts; the null argument passes no exclusion list.
        contactBrowserFragment.setup(ContactScope.Onnet, true, null,
                MaxParticipantsProvider.getMaxParticipants() - 1, getString(R.string.group_browser_contacts_group_conversation_btn_text));

        // No back stack entry, so Back from the browser leaves the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.messages_thread_activity_root, contactBrowserFragment, "TAG_BROWSE_CONTACT_FRAGMENT")
                .commit();
    }

    @Override
    public void onGroupNameAndIconChanged(String groupName, Bitmap groupImage) {
        Logger.getInstance().debug(LogCategory.GROUP_MESSAGES, String.format("GroupCreationActivity.OnGroupNameAndIconChanged()"));
        switchToSettingsGroupFragment(groupName, groupImage);
    }

    /**
     * Starts the settings screen in non-editing mode with no group id, carrying the stored
     * contacts; its result comes back under REQUEST_GROUP_SETTING.
     */
    public void switchToSettingsGroupFragment(String groupName, Bitmap groupImage) {
        Logger.getInstance().debug(LogCategory.GROUP_MESSAGES, String.format("GroupCreationActivity.switchToSettingsGroupFragment()"));
        GroupSettingsActivity.start(this, groupName, groupImage, selectedContacts, false, null, REQUEST_GROUP_SETTING);
    }
}
