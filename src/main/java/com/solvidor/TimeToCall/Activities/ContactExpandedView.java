/*
 * Fills the contact part of the expanded contact screen and routes chosen numbers to a
 * CallActionHandler. One list row is built per contact number, in the order of contact.numbers, so
 * a row position indexes straight into that list, which getSelectedNumber relies on. In normal
 * mode the rows are single-choice and the call, video and message buttons act on the checked row.
 * In pick mode a tapped row goes directly to the handler as an app call. The static perform turns
 * a number and type into a CallingIntermediate start or a message thread.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Contacts.ContactNumber;
import com.solvidor.TimeToCall.Messages2.Messages2ThreadActivity;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.calls.CallActionHandler;
import com.solvidor.TimeToCall.calls.CallType;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact part of contacts_expanded_activity: the name, the numbers (app users marked) and
 * the call, video, message and invite buttons acting on the chosen number. In pick mode the
 * buttons are hidden and a tapped number goes straight to the handler.
 */
final class ContactExpandedView
{
    private final ListView numbers;
    private final ContactEntry contact;

    ContactExpandedView(final Activity activity, final ContactEntry contact, final CallActionHandler handler, final boolean pickNumber)
    {
        this.contact = contact;
        activity.findViewById(R.id.contacts_expanded_content).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.contacts_expanded_name)).setText(contact.displayName);

        List<String> rows = new ArrayList<String>();
        for (ContactNumber number : contact.numbers)
        {
            // Row text is the label and a colon, left out when the label is null, then the number,
            // then the app-user marker for app numbers.
            rows.add((number.label == null ? "" : number.label + ": ") + number.number
                    + (number.isOnNet() ? " - " + activity.getString(R.string.contacts_app_user) : ""));
        }
        numbers = (ListView) activity.findViewById(R.id.contacts_expanded_numbers);
        // Pick mode has no checked state, so getSelectedNumber finds no row there; the buttons are
        // hidden in that mode.
        numbers.setChoiceMode(pickNumber ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_SINGLE);
        numbers.setAdapter(new ArrayAdapter<String>(activity, pickNumber ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_single_choice, rows));
        // Pre-checking row 0 lets the buttons work at once; it is skipped for a contact with no
        // numbers.
        if (!contact.numbers.isEmpty() && !pickNumber)
        {
            numbers.setItemChecked(0, true);
        }
        numbers.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id)
            {
                // Outside pick mode a tap only moves the check, which the list handles itself.
                if (pickNumber)
                {
                    handler.performAction(contact, contact.numbers.get(position), CallType.OnNetCall);
                }
            }
        });

        // The buttons are bound in pick mode too; there they are only hidden.
        activity.findViewById(R.id.contacts_expanded_actions).setVisibility(pickNumber ? View.GONE : View.VISIBLE);
        bindAction(activity, R.id.contacts_expanded_call, handler, CallType.OnNetCall);
        bindAction(activity, R.id.contacts_expanded_video, handler, CallType.Video);
        bindAction(activity, R.id.contacts_expanded_message, handler, CallType.OnNetMessage);
    }

    private void bindAction(Activity activity, int buttonId, final CallActionHandler handler, final CallType type)
    {
        activity.findViewById(buttonId).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A null selection, as for a contact without numbers, makes the button do nothing.
                ContactNumber number = getSelectedNumber();
                if (number != null)
                {
                    handler.performAction(contact, number, type);
                }
            }
        });
    }

    /**
     * Null when the contact has no number.
     */
    ContactNumber getSelectedNumber()
    {
        int position = numbers.getCheckedItemPosition();
        // The bounds check also covers -1, the list's value when no row is checked.
        return position >= 0 && position < contact.numbers.size() ? contact.numbers.get(position) : null;
    }

    /**
     * Carries out a call, video call or message to number. A video call to a number that is no
     * app user's can't be placed, and gives false.
     */
    static boolean perform(Activity activity, ContactEntry contact, ContactNumber number, CallType type)
    {
        switch (type)
        {
            case Video:
                // Only app numbers take video; the caller learns of the refusal through the false
                // result.
                if (!number.isOnNet())
                {
                    return false;
                }
                CallingIntermediate.startOnNetCall(activity, contact, number, true);
                return true;
            case OnNetMessage:
                Messages2ThreadActivity.showThread(activity, number.e164, contact.displayName, number.solvidorId, contact.lookupId,
                        false, false, !number.isOnNet(), false);
                return true;
            default:
                if (number.isOnNet())
                {
                    CallingIntermediate.startOnNetCall(activity, contact, number, false);
                }
                else
                {
                    CallingIntermediate.startOffNetCall(activity, contact, number);
                }
                return true;
        }
    }
}
