/*
 * setup only stores values, which take effect on the next reload. onResume registers for
 * ContactSyncManager.ACTION_CONTACTS_UPDATED with the local broadcast manager and reloads at once.
 * onPause unregisters, so updates that arrive while the fragment is paused are picked up by the
 * reload on the next resume. reload fetches the contacts of the chosen scope, drops those with an
 * excluded number and replaces the adapter's contents. Each row shows the display name and then
 * either the app-user label or the phone number.
 */
package com.solvidor.TimeToCall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Contacts.ContactNumber;
import com.solvidor.TimeToCall.Contacts.ContactScope;
import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.TimeToCall.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The device contacts as ContactSyncManager knows them, refreshed on each ACTION_CONTACTS_UPDATED.
 * A tapped contact goes to the listener given to setup, else to the activity when it is a
 * ContactSelectListener.
 */
public class ContactsFragment extends Fragment {

    private ContactSelectListener listener;
    /**
     * These defaults apply when setup is never called: all contacts, no exclusions, and app users
     * marked.
     */
    private ContactScope scope = ContactScope.All;
    private List<String> excludedNumbers = Collections.emptyList();
    private boolean markAppUsers = true;
    private ArrayAdapter<ContactEntry> adapter;

    /**
     * Receives broadcasts only between onResume and onPause.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    /**
     * @param scope          all contacts (null too) or app users only
     * @param excludeNumbers contacts with one of these numbers are left out; may be null
     * @param markAppUsers   whether app users are marked as such under their name
     */
    public void setup(ContactSelectListener listener, ContactScope scope, String[] excludeNumbers, boolean markAppUsers) {
        this.listener = listener;
        this.scope = scope == null ? ContactScope.All : scope;
        // Arrays.asList wraps the caller's array without copying it.
        this.excludedNumbers = excludeNumbers == null ? Collections.<String>emptyList() : Arrays.asList(excludeNumbers);
        this.markAppUsers = markAppUsers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_fragment, container, false);
        ListView list = (ListView) view.findViewById(R.id.contacts_list);
        list.setEmptyView(view.findViewById(R.id.contacts_empty));
        // simple_list_item_2 has two text views. super.getView fills text1 from the item's
        // toString, and getView then overwrites it with displayName.
        adapter = new ArrayAdapter<ContactEntry>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // text2 shows the app-user label only when marking is on and the contact is on the
                // network; otherwise it shows the phone number.
                ContactEntry contact = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(contact.displayName);
                ((TextView) row.findViewById(android.R.id.text2)).setText(markAppUsers && contact.isOnNet()
                        ? getString(R.string.contacts_app_user) : contact.phoneNumber);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // A listener given to setup wins, then the activity if it implements
                // ContactSelectListener; with neither, the tap is ignored.
                ContactSelectListener target = listener != null ? listener
                        : getActivity() instanceof ContactSelectListener ? (ContactSelectListener) getActivity() : null;
                if (target != null) {
                    target.onContactSelected(adapter.getItem(position));
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver,
                new IntentFilter(ContactSyncManager.ACTION_CONTACTS_UPDATED));
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    /**
     * Needs the adapter from onCreateView. With no ContactSyncManager instance the list is emptied
     * and the empty view shows.
     */
    final void reload() {
        ContactSyncManager manager = ContactSyncManager.getInstance();
        List<ContactEntry> contacts = new ArrayList<ContactEntry>();
        if (manager != null) {
            for (ContactEntry contact : manager.getContacts(scope)) {
                if (!isExcluded(contact)) {
                    contacts.add(contact);
                }
            }
        }
        // Replaces the whole list rather than merging, so removed contacts disappear too.
        adapter.clear();
        adapter.addAll(contacts);
    }

    private boolean isExcluded(ContactEntry contact) {
        for (ContactNumber number : contact.numbers) {
            // A contact is dropped when any one of its numbers matches an excluded entry in either
            // its number or its e164 field, so an exclusion given in either form removes the
            // contact.
            if (excludedNumbers.contains(number.number) || excludedNumbers.contains(number.e164)) {
                return true;
            }
        }
        return false;
    }
}
