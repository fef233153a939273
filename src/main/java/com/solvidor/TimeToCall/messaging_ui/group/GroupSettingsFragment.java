/*
 * The arguments decide the mode. In edit mode the name, icon and members come from AppSession's
 * group manager by PARAM_GROUP_ID. In creation mode they come from PARAM_GROUP_NAME,
 * PARAM_GROUP_IMAGE and the local participants list. The buttons hand off to
 * GroupSettingsActivity: edit opens the profile screen, add opens the contact browser with the
 * current numbers excluded, and create sends the group with a GroupSettingsCallback. show redraws
 * the name, icon and list after the view is created, on resume and after participants are added.
 */
package com.solvidor.TimeToCall.messaging_ui.group;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvidor.TimeToCall.ARS.Ver3.Proxies.Data.Messages.group.ContactDetailsGroup;
import com.solvidor.TimeToCall.Contacts.Contact;
import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.TimeToCall.R;
import com.solvidor.messaging.AppSession;
import com.solvidor.messaging.Conversation;
import com.solvidor.messaging.GroupData;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's name, icon and participants. Editing (PARAM_IS_EDITING) shows a stored group, whose
 * name and icon can be changed and to which participants can be added. Creating shows the name,
 * icon and participants chosen so far and creates the group.
 */
public class GroupSettingsFragment extends Fragment {

    /**
     * Read only in creation mode. It is seeded from PARAM_GROUP_PARTICIPANTS in onCreate and grown
     * by setParticipants, with no duplicate check, so a contact picked twice is listed twice.
     */
    private final List<Contact> participants = new ArrayList<Contact>();
    /**
     * Null before onCreateView and after onDestroyView; show checks for this, so it can be called
     * at any time.
     */
    private View view;

    public boolean isEditing() {
        return getArguments().getBoolean("PARAM_IS_EDITING");
    }

    public String getGroupId() {
        return getArguments().getString("PARAM_GROUP_ID");
    }

    String getGroupName() {
        // In edit mode the name is read from the group manager on each call, so show picks up a
        // rename made elsewhere.
        return isEditing() ? AppSession.getGroupManager().getGroupData(getGroupId()).getName() : getArguments().getString("PARAM_GROUP_NAME");
    }

    private Bitmap getGroupImage() {
        if (isEditing()) {
            // May be null; show then uses the default picture. In creation mode the bytes are
            // decoded again on every call.
            return AppSession.getGroupManager().getGroupAvatar(getGroupId());
        }
        byte[] bytes = getArguments().getByteArray("PARAM_GROUP_IMAGE");
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Adds participants to a group being created.
     */
    public void setParticipants(Contact[] selectedContacts) {
        for (Contact contact : selectedContacts) {
            participants.add(contact);
        }
        // Refreshes the screen only if the view exists; otherwise the next onCreateView or
        // onResume shows the new participants.
        show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument is a serialized array whose elements are each cast to Contact, so it can
        // hold only Contacts.
        Object[] chosen = (Object[]) getArguments().getSerializable("PARAM_GROUP_PARTICIPANTS");
        if (chosen != null) {
            for (Object contact : chosen) {
                participants.add((Contact) contact);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.group_settings_fragment, container, false);
        final GroupSettingsActivity activity = (GroupSettingsActivity) getActivity();
        // Edit is shown only in edit mode and create only in creation mode; add is always shown.
        view.findViewById(R.id.group_settings_edit).setVisibility(isEditing() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.group_settings_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showGroupProfileFragment(getGroupId(), getGroupName(), getGroupImage());
            }
        });
        view.findViewById(R.id.group_settings_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showBrowseContactFragment(getMemberNumbers());
            }
        });
        view.findViewById(R.id.group_settings_create).setVisibility(isEditing() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.group_settings_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Conversation[] members = new Conversation[participants.size()];
                for (int i = 0; i < members.length; i++) {
                    // Each participant becomes a Conversation of phone number and display name, in
                    // list order.
                    members[i] = new Conversation(participants.get(i).phoneNumber, participants.get(i).displayName);
                }
                // GroupSettingsCallback dismisses this dialog once the result arrives.
                activity.showLoadingDialog();
                AppSession.getInstance().createGroup(getGroupName(), getGroupImage(), members, new GroupSettingsCallback(activity));
            }
        });
        show();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears the reference so show does nothing while there is no view and the old view
        // hierarchy is not held.
        view = null;
        super.onDestroyView();
    }

    /**
     * The numbers of the current members, left out when more are picked.
     */
    private String[] getMemberNumbers() {
        List<String> numbers = new ArrayList<String>();
        if (isEditing()) {
            for (ContactDetailsGroup member : AppSession.getGroupManager().getGroupData(getGroupId()).getMembers()) {
                // Members are matched to device contacts by user id. When none matches, the
                // display name goes into the list in place of a number.
                Contact contact = ContactSyncManager.getInstance().findContact(member.getUserId(), null);
                numbers.add(contact != null ? contact.phoneNumber : member.getDisplayName());
            }
        } else {
            for (Contact contact : participants) {
                numbers.add(contact.phoneNumber);
            }
        }
        return numbers.toArray(new String[numbers.size()]);
    }

    private void show() {
        if (view == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.group_settings_name)).setText(getGroupName());
        Bitmap image = getGroupImage();
        ImageView icon = (ImageView) view.findViewById(R.id.group_settings_icon);
        if (image != null) {
            icon.setImageBitmap(image);
        } else {
            // Replaces any earlier bitmap when the group has no image.
            icon.setImageResource(R.drawable.default_profile_pic_320x320);
        }
        List<String> names = new ArrayList<String>();
        if (isEditing()) {
            // Edit mode lists the members' own display names, with no contact lookup.
            GroupData group = AppSession.getGroupManager().getGroupData(getGroupId());
            for (ContactDetailsGroup member : group.getMembers()) {
                names.add(member.getDisplayName());
            }
        } else {
            for (Contact contact : participants) {
                names.add(contact.displayName);
            }
        }
        ((ListView) view.findViewById(R.id.group_settings_members)).setAdapter(
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws after another screen was on top, for example after members were added.
        show();
    }
}
