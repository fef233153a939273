/*
 * Lists the contacts of the chosen scope, minus those having any excluded number, as single- or
 * multiple-choice rows; the done button stays disabled until at least one row is checked. Each
 * click checks the count against maxSelection. Pressing done turns each checked row into a Contact
 * built from its first on-net number, or its first number when none is on-net, and passes the
 * array to the host activity, which must implement GroupEditListener. setup must run before
 * onCreateView, which reads its values.
 */
package com.solvidor.TimeToCall.contacts_browser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.solvidor.TimeToCall.Contacts.Contact;
import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Contacts.ContactNumber;
import com.solvidor.TimeToCall.Contacts.ContactScope;
import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.TimeToCall.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user choose contacts (at most maxSelection) and hands them to the activity, a
 * GroupEditListener, when the button is pressed.
 */
public class ContactBrowserFragment extends Fragment {

    private ContactScope scope = ContactScope.All;
    private boolean multiSelect;
    private List<String> excludedNumbers = new ArrayList<String>();
    /**
     * Without setup, selection is unlimited.
     */
    private int maxSelection = Integer.MAX_VALUE;
    private String buttonText;

    private ListView list;
    private Button doneButton;
    private final List<ContactEntry> contacts = new ArrayList<ContactEntry>();

    /**
     * @param excludeNumbers contacts with one of these numbers are not offered; may be null
     */
    public void setup(ContactScope scope, boolean multiSelect, String[] excludeNumbers, int maxSelection, String buttonText) {
        this.scope = scope;
        this.multiSelect = multiSelect;
        this.excludedNumbers = excludeNumbers == null ? new ArrayList<String>() : Arrays.asList(excludeNumbers);
        this.maxSelection = maxSelection;
        this.buttonText = buttonText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_browser_fragment, container, false);
        list = (ListView) view.findViewById(R.id.contact_browser_list);
        doneButton = (Button) view.findViewById(R.id.contact_browser_done);
        if (buttonText != null) {
            doneButton.setText(buttonText);
        }
        doneButton.setEnabled(false);

        // Cleared so that a recreated view does not list contacts twice; row positions index this
        // list because names are built from it in the same order.
        contacts.clear();
        ContactSyncManager manager = ContactSyncManager.getInstance();
        if (manager != null) {
            for (ContactEntry contact : manager.getContacts(scope)) {
                if (!isExcluded(contact)) {
                    contacts.add(contact);
                }
            }
        }
        List<String> names = new ArrayList<String>();
        for (ContactEntry contact : contacts) {
            names.add(contact.displayName);
        }
        list.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), multiSelect ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The click has already checked the row, so going over the limit undoes that one
                // check: with maxSelection 3 and three rows checked, a fourth tap leaves the count
                // at 3. A tap that unchecks a row only lowers the count.
                if (list.getCheckedItemCount() > maxSelection) {
                    list.setItemChecked(position, false);
                }
                // Also disables the button again when the last checked row is unchecked.
                doneButton.setEnabled(list.getCheckedItemCount() > 0);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GroupEditListener) getActivity()).onContactsSelected(getSelectedContacts());
            }
        });
        return view;
    }

    private Contact[] getSelectedContacts() {
        List<Contact> selected = new ArrayList<Contact>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < contacts.size(); i++) {
            if (checked.get(i)) {
                ContactEntry contact = contacts.get(i);
                // Starts from the first number, so each listed contact needs at least one number;
                // an on-net number found later replaces it.
                ContactNumber number = contact.numbers.get(0);
                for (ContactNumber candidate : contact.numbers) {
                    if (candidate.isOnNet()) {
                        number = candidate;
                        break;
                    }
                }
                // Name and lookup id come from the contact, the rest from the chosen number.
                selected.add(new Contact(contact.displayName, number.e164, number.solvidorId, contact.lookupId,
                        number.isOnNet(), number.type == 1));
            }
        }
        return selected.toArray(new Contact[selected.size()]);
    }

    private boolean isExcluded(ContactEntry contact) {
        for (ContactNumber number : contact.numbers) {
            // A contact is left out if any of its numbers matches an excluded string in either its
            // stored or its e164 form.
            if (excludedNumbers.contains(number.number) || excludedNumbers.contains(number.e164)) {
                return true;
            }
        }
        return false;
    }
}
