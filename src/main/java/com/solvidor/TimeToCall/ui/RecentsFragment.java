/*
 * Lists AppTracker's recent calls, each row showing a name plus the call type and a time relative
 * to now; recents_empty shows when there are none. The adapter is rebuilt from getRecentCalls on
 * each onResume, so calls made while the tab was away appear when it returns. Tapping a row opens
 * RecentsContactExpandedActivity with that call's type, name, number, thread and start time.
 * getName chooses the name for both the row and the opened screen.
 */
package com.solvidor.TimeToCall.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvidor.TimeToCall.Activities.RecentsContactExpandedActivity;
import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.infrastructure.util.StringUtils;

/**
 * The Recents tab: the calls made, received and missed, newest first; one opens its caller.
 */
public class RecentsFragment extends Fragment {

    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recents_fragment, container, false);
        list = (ListView) view.findViewById(R.id.recents_list);
        // Shown while the adapter is absent or empty, including before the first onResume.
        list.setEmptyView(view.findViewById(R.id.recents_empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                CallInfo call = (CallInfo) parent.getItemAtPosition(position);
                RecentsContactExpandedActivity.launch(getActivity(), call.callType, getName(call), call.number,
                        call.threadId, call.startTime, false, false);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter over a fresh list on each resume, instead of notifying the old one.
        list.setAdapter(new ArrayAdapter<CallInfo>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1,
                AppTracker.getInstance().getRecentCalls()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super fills text1 with the item's toString; both texts are then overwritten.
                View row = super.getView(position, convertView, parent);
                CallInfo call = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getName(call));
                ((TextView) row.findViewById(android.R.id.text2)).setText(call.callType + ", "
                        + DateUtils.getRelativeTimeSpanString(call.startTime));
                return row;
            }
        });
    }

    /**
     * The contact's name when the caller is a contact, else the name the call came with, else
     * the number.
     */
    static String getName(CallInfo call) {
        // May be null here; then only the call's own name or its number is used.
        ContactSyncManager contacts = ContactSyncManager.getInstance();
        // The thread id is preferred as the lookup key, with the number as a fallback.
        String name = contacts == null ? null : contacts.getDisplayName(call.threadId != null ? call.threadId : call.number, false);
        if (StringUtils.isEmpty(name)) {
            // For example, with no contact and an empty call name, the number is shown.
            name = StringUtils.isEmpty(call.name) ? call.number : call.name;
        }
        return name;
    }
}
