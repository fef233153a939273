/*
 * Builds a list of contacts, filtered by the network set in init and by the excluded numbers, plus
 * a text field for a typed number or an ID starting with "0v". A tapped row or the Next button
 * each produce one ContactEntry. select refuses it with a toast when an on-net pick has no
 * Solvidor ID; otherwise it hands the entry to the host activity, which must implement
 * ContactPickerListener. init must run before onCreateView, which reads network and
 * excludedNumbers.
 */
package com.solvidor.TimeToCall.contactpicker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.solvidor.TimeToCall.Contacts.Contact;
import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Contacts.ContactNetwork;
import com.solvidor.TimeToCall.Contacts.ContactScope;
import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.TimeToCall.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks who a new conversation is with: a contact from the list, or a typed number or Solvidor ID.
 * The choice goes to the host, a ContactPickerListener.
 */
public class NewThreadFragment extends Fragment {

	/**
	 * Until init runs, every contact is listed and any pick is accepted.
	 */
	private ContactNetwork network = ContactNetwork.All;
	private List<String> excludedNumbers = new ArrayList<String>();

	/**
	 * Only on-net contacts with network Onnet; excludedNumbers are left out of the list. A new
	 * conversation takes one contact, so multiSelect and maxSelection change nothing.
	 */
	public void init(ContactNetwork network, boolean multiSelect, String[] excludedNumbers, int maxSelection) {
		this.network = network;
		this.excludedNumbers = excludedNumbers == null ? new ArrayList<String>() : Arrays.asList(excludedNumbers);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_thread_fragment, container, false);
		final EditText input = (EditText) view.findViewById(R.id.new_thread_input);
		ListView list = (ListView) view.findViewById(R.id.new_thread_list);

		// Kept in the same order as names, so a row's position indexes its ContactEntry.
		final List<ContactEntry> contacts = new ArrayList<ContactEntry>();
		List<String> names = new ArrayList<String>();
		ContactSyncManager manager = ContactSyncManager.getInstance();
		if (manager != null) {
			for (ContactEntry entry : manager.getContacts(network == ContactNetwork.Onnet ? ContactScope.Onnet : ContactScope.All)) {
				// Exclusion compares only the entry's phoneNumber with the given strings, by exact
				// equality.
				if (!excludedNumbers.contains(entry.phoneNumber)) {
					contacts.add(entry);
					names.add(entry.displayName + " " + entry.phoneNumber);
				}
			}
		}
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				select(contacts.get(position));
			}
		});
		view.findViewById(R.id.new_thread_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String typed = input.getText().toString().trim();
				// Blank or whitespace-only input does nothing.
				if (typed.length() > 0) {
					select(toEntry(typed));
				}
			}
		});
		return view;
	}

	/**
	 * A typed Solvidor ID ("0v...") or number, completed from the matching contact when there is
	 * one.
	 */
	private static ContactEntry toEntry(String typed) {
		// The "0v" prefix decides the lookup: an ID is searched by ID with no number, anything
		// else by number with no ID. With no match, typed "0v12" gives an entry with solvidorId
		// "0v12" and no phone number, while "555" gives phoneNumber "555" and no ID; both have a
		// null lookup key.
		boolean isId = typed.startsWith("0v");
		ContactSyncManager manager = ContactSyncManager.getInstance();
		Contact contact = manager == null ? null : manager.findContact(isId ? typed : null, isId ? null : typed);
		ContactEntry entry = new ContactEntry(contact != null ? contact.displayName : typed, contact != null ? contact.lookupKey : null);
		entry.phoneNumber = contact != null ? contact.phoneNumber : (isId ? null : typed);
		entry.solvidorId = contact != null ? contact.solvidorId : (isId ? typed : null);
		return entry;
	}

	private void select(ContactEntry entry) {
		// A typed number with no matching contact has no Solvidor ID, so under the Onnet network
		// it is refused here and the host is not called.
		if (network == ContactNetwork.Onnet && entry.solvidorId == null) {
			Toast.makeText(getActivity(), getString(R.string.new_thread_not_onnet, entry.displayName), Toast.LENGTH_LONG).show();
			return;
		}
		((ContactPickerListener) getActivity()).onContactsSelected(new ContactEntry[]{entry});
	}
}
