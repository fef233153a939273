/*
 * Lists the message manager's conversations through a CursorAdapter. Each row shows a thread name
 * and its latest message's body, or that message's type name when the body is empty. The query
 * runs again on each onResume and on each ACTION_THREAD_UPDATED local broadcast, which is received
 * only between onResume and onPause. onDestroyView closes the cursor. Tapping a row opens that
 * thread; two buttons start a new message or a new group. getName is used both for binding a row
 * and for opening it, so the list and the opened thread show the same name.
 */
package com.solvidor.TimeToCall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.TimeToCall.Messages2.Messages2ThreadActivity;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.messaging_ui.group.GroupCreationActivity;
import com.solvidor.infrastructure.util.StringUtils;
import com.solvidor.messaging.AppSession;
import com.solvidor.messaging.Conversation;
import com.solvidor.messaging.MessageCursor;
import com.solvidor.messaging.MessageManager;

/**
 * The Messages tab: the conversations, newest first, each opening its thread; and the start of a
 * conversation with a contact, or a group.
 */
public class MessagesFragment extends Fragment {

    /**
     * Created in onCreateView; showConversations and onDestroyView both use it without a null
     * check.
     */
    private CursorAdapter adapter;
    /**
     * Each broadcast replaces the whole cursor with a fresh query rather than updating single
     * rows.
     */
    private final BroadcastReceiver threadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showConversations();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messages_fragment, container, false);
        ListView list = (ListView) view.findViewById(R.id.messages_list);
        // Starts without a cursor, so the list is empty until showConversations runs in onResume.
        adapter = new CursorAdapter(getActivity(), null, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
            }

            @Override
            public void bindView(View row, Context context, Cursor cursor) {
                // The cast relies on queryConversations returning a MessageCursor, one row per
                // conversation positioned at its latest message.
                MessageCursor last = (MessageCursor) cursor;
                ((TextView) row.findViewById(android.R.id.text1)).setText(getName(last));
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        StringUtils.isEmpty(last.getBody()) ? last.getType().name() : last.getBody());
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // CursorAdapter returns its own cursor moved to this position, so it must be read
                // here and not kept for later.
                MessageCursor last = (MessageCursor) parent.getItemAtPosition(position);
                Messages2ThreadActivity.showThreadBasic(getActivity(), null, getName(last), last.getThreadId(), null, false, false);
            }
        });
        view.findViewById(R.id.messages_new_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Messages2ThreadActivity.launch(getActivity(), null);
            }
        });
        view.findViewById(R.id.messages_new_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupCreationActivity.start(getActivity());
            }
        });
        return view;
    }

    /**
     * Every change of a thread's rows is announced, so the list follows them while it shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before the query, so an update announced after this point
        // still causes a new query.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(threadReceiver, new IntentFilter(MessageManager.ACTION_THREAD_UPDATED));
        showConversations();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(threadReceiver);
        super.onPause();
    }

    private void showConversations() {
        // changeCursor closes the previous cursor, so each new query releases the old one.
        adapter.changeCursor(AppSession.getMessageManager().queryConversations());
    }

    @Override
    public void onDestroyView() {
        // Passing null closes the current cursor when the view goes away.
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    /**
     * A group's name; for a user the contact's name, else the name its latest message came with,
     * else its id.
     */
    static String getName(MessageCursor last) {
        // A user thread's id is what the contact lookup is keyed on.
        String threadId = last.getThreadId();
        if (Conversation.isGroupId(threadId)) {
            return AppSession.getGroupManager().getGroupData(threadId).getName();
        }
        String name = ContactSyncManager.getInstance().getDisplayName(threadId, false);
        if (StringUtils.isEmpty(name)) {
            // For example, with no contact found: if the latest message was outgoing its sender is
            // this user, so the thread id is shown; otherwise the sender's name is shown.
            name = last.isOutgoing() ? threadId : last.getSenderName();
        }
        return name;
    }
}
