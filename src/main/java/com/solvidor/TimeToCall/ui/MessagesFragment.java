package com.solvidor.TimeToCall.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvidor.TimeToCall.Messages2.Messages2ThreadActivity;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.messaging_ui.group.GroupCreationActivity;

/**
 * The Messages tab: starts a conversation with a contact, or a group.
 */
public class MessagesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messages_fragment, container, false);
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
}
