/*
 * Shows MoreMenu's entries as rows with title and icon; a tap calls the entry's click with the
 * activity. The list is fetched and its adapter replaced on each resume and on each roaming status
 * broadcast received while resumed. Taps index the items fetched last, which are also the
 * adapter's data.
 */
package com.solvidor.TimeToCall.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvidor.TimeToCall.R;

import java.util.List;

/**
 * The More tab: MoreMenu's entries, each opening its screen.
 */
public class MoreMenuFragment extends Fragment {

    private ListView list;
    /**
     * Replaced by each showItems, so it holds the list the adapter shows.
     */
    private List<MoreMenuItem> items;
    /** The roaming entry comes and goes with the roaming status. */
    private final BroadcastReceiver roamingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showItems();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_more_fragment, container, false);
        list = (ListView) view.findViewById(R.id.more_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                items.get(position).click(getActivity());
            }
        });
        return view;
    }

    /**
     * Entries come and go while the app runs, so the list is rebuilt each time the tab shows, and
     * while it shows when the roaming status changes.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("ACTION_ROAMING_STATUS_CHANGED");
        // From Android 13 the receiver is registered as not exported, so only broadcasts from
        // within the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(roamingReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(roamingReceiver, filter);
        }
        showItems();
    }

    @Override
    public void onPause() {
        // Matches the registration in onResume; unregistering a receiver that is not registered
        // throws, so the two must stay paired.
        getActivity().unregisterReceiver(roamingReceiver);
        super.onPause();
    }

    private void showItems() {
        items = MoreMenu.getInstance().getItems();
        list.setAdapter(new ArrayAdapter<MoreMenuItem>(getActivity(), android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 is a TextView, so the cast holds; the title set here replaces
                // the text ArrayAdapter drew from toString.
                TextView row = (TextView) super.getView(position, convertView, parent);
                MoreMenuItem item = getItem(position);
                row.setText(item.getTitle());
                // An icon of 0 leaves the row without a left drawable.
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
                return row;
            }
        });
    }
}
