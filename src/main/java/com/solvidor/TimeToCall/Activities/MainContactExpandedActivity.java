/*
 * Shows one expanded contact: setupContent starts a ContactLoadTask on the launching intent and
 * hides the call-settings drawer, and handleCostumeAction turns an integer action extra into a
 * call, video call or message on one of the contact's numbers through callActionHandler. Inviting
 * runs as two chained activity results: request 10 confirms the invite, launches the invite intent
 * for selectedNumbers and records them, then request 9 reports success with dialog 0. Listeners
 * and handlers are fields built with this activity, and onDestroy drops them and cancels the load
 * task.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvidor.TimeToCall.MessageKeys;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Contacts.ContactNumber;
import com.solvidor.TimeToCall.calls.CallActionHandler;
import com.solvidor.TimeToCall.calls.CallType;
import com.solvidor.TimeToCall.calls.CallbackListener;
import com.solvidor.TimeToCall.calls.DialogHelper;
import com.solvidor.TimeToCall.routing.ContactsRouter;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.components.SolvidorFragmentActivity;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.util.DebugUtils;
import com.solvidor.infrastructure.util.DeviceIdentity;

import java.util.ArrayList;
import java.util.HashSet;

public class MainContactExpandedActivity extends SolvidorFragmentActivity
{
    // ==============================================================================================
    // ==============================================================================================

    //  Properties
    //  ----------
    HashSet<String> selectedNumbers = null;
    /**
     * Tracks pause state: true after onPause, false after onResume.
     */
    boolean paused;
    private ContactLoadTask loadTask;

    // ==============================================================================================
    // ==============================================================================================

    //  Android Lifecycle
    //  -----------------

    @Override
    protected void setupContent(final Bundle savedInstanceState)
    {
        setContentView(R.layout.contacts_expanded_activity);

        strings = AppStrings.getLocalizedStrings();
        // The task is kept in a field so onDestroy can cancel it; it receives the launching
        // intent.
        loadTask = new ContactLoadTask(this, getIntent());
        loadTask.execute();

        final View callSettingsDrawer = findViewById(R.id.contacts_expanded_fragment_call_settings_drawer);
        // The drawer may be absent from the layout, hence the null check; when present it is
        // hidden.
        if (callSettingsDrawer != null)
        {
            callSettingsDrawer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        paused = false;
    }

    @Override
    protected Dialog onCreateDialog(final int dialogId)
    {
        ProgressDialogBuilder builder = new ProgressDialogBuilder(this, R.style.solvidor_dialog);

        // Privacy ids are built by DialogHelper; 0 is the invite confirmation shown after request
        // 9 succeeds, and 1 asks the user to tell friends, with an invite button and a negative
        // button.
        switch(dialogId)
        {
            case DialogHelper.PRIVACY_CALL_DIALOG:
            case DialogHelper.PRIVACY_MESSAGE_DIALOG:
                DialogHelper.buildPrivacyDialog(this,
                               dialogId,
                               builder);
                break;
            case 0:
                builder.setMessage(strings.getString("MAIN_DIALOG_INVITE_RESULT_MESSAGE"))
                    .setTitleWithIcon(strings.getString("MAIN_DIALOG_INVITE_RESULT_TITLE"), R.drawable.android_icon_check).setCanceledOnTouchOutside(true);
                break;
            case 1:
                builder.setMessage(strings.getString("ACCOUNT_DIALOG_TELL_FRIENDS_MESSAGE"))
                    .setStyledPositiveButton(strings.getString(MessageKeys.getInviteButtonKey()), inviteClickListener, R.drawable.solvidor_button_blue, DeviceIdentity.fromContext(this))
                    .setStyledNegativeButton(strings.getString("ACCOUNT_DIALOG_TELL_FRIENDS_BUTTON_NEGATIVE"), tellFriendsClickListener, R.drawable.solvidor_button_blue)
                    .setAutoDismiss(true);
                break;
            default:
                break; //  do nothing intentionally
        }

        // For an unknown id an empty builder is still returned rather than null.
        return builder;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 is the invite step: on RESULT_OK it launches the invite intent as request 9,
        // and request 9 returning RESULT_OK then shows dialog 0. InviteClickListener also calls
        // this directly with request 10 and RESULT_OK when referral is off, so the invite still
        // runs without the helper screen.
        switch (requestCode)
        {
            case 9:
                if (resultCode == RESULT_OK)
                {
                    showDialog(0);
                }
                break;
            case 10:
                if (resultCode == RESULT_OK)
                {
                    startActivityForResult(DebugUtils.createInviteIntent(selectedNumbers,
                                                                         ContactsRouter.getInstance(this).getInviteText()), 9);
                    // saveInvited runs right after the invite intent is launched, before request 9
                    // reports whether it succeeded.
                    ContactsRouter.getInstance(this).saveInvited(selectedNumbers);
                }
                break;
            default:
                break; //  do nothing intentionally
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        selectedNumbers = null;
        strings = null;
        callActionHandler = null;
        contactsListener = null;
        tellFriendsClickListener = null;
        inviteClickListener = null;

        if (loadTask != null)
        {
            // cancel(false) lets a running load finish its background work without interruption;
            // the reference is then cleared so the task is no longer held.
            loadTask.cancel(false);
            loadTask = null;
        }
    }

    /**
     * Maps the COSTUME_ACTION extra: 21 video call, 22 on-net call and 23 on-net message, each on
     * the first type-0 number; 24 on-net call on the first type-1 number. Any other value, or no
     * extra, does nothing. Example: action 24 with numbers of types [0, 1] picks the second
     * number, while action 22 picks the first.
     */
    final void handleCostumeAction(final Intent intent,
                                   final ContactEntry contactEntry)
    {
        ContactNumber chosenNumber;

        if (intent.getExtras().get("COSTUME_ACTION") != null)
        {
            // The value is cast from Object to Integer and unboxed, so the extra must have been
            // stored as an int.
            final int action = (Integer) intent.getExtras().get("COSTUME_ACTION");
            if (action == 22)
            {
                chosenNumber = pickOtherContact(contactEntry.numbers);
                callActionHandler.performAction(contactEntry, chosenNumber, CallType.OnNetCall);
            }
            else if (action == 24)
            {
                chosenNumber = pickOnNetContact(contactEntry.numbers);
                callActionHandler.performAction(contactEntry, chosenNumber, CallType.OnNetCall);

            }
            else if (action == 21)
            {
                chosenNumber = pickOtherContact(contactEntry.numbers);
                callActionHandler.performAction(contactEntry, chosenNumber, CallType.Video);
            }
            else if (action == 23)
            {
                chosenNumber = pickOtherContact(contactEntry.numbers);
                callActionHandler.performAction(contactEntry, chosenNumber, CallType.OnNetMessage);
            }
        }
    }

    // ==============================================================================================
    // ==============================================================================================

    //  Private Implementation
    //  ----------------------
    private ContactNumber pickOnNetContact(final ArrayList<ContactNumber> numbers)
    {
        // Returns the first number whose type is 1, falling back to the first entry; the list must
        // hold at least one number, since the fallback reads index 0.
        for (ContactNumber chosenNumber : numbers)
        {
            if (chosenNumber.type == 1)
            {
                return chosenNumber;
            }
        }

        return numbers.get(0);
    }

    private ContactNumber pickOtherContact(final ArrayList<ContactNumber> numbers)
    {
        // Same scan as pickOnNetContact but for type 0; for types [1, 1] nothing matches and the
        // first number is returned.
        for (ContactNumber chosenNumber : numbers)
        {
            if (chosenNumber.type == 0)
            {
                return chosenNumber;
            }
        }

        return numbers.get(0);
    }

    // ==============================================================================================
    // ==============================================================================================

    //  Strings
    //  -------
    LocalizedStrings strings;

    // ==============================================================================================
    // ==============================================================================================

    //  Callbacks
    //  ---------
    CallbackListener contactsListener = new ExpandedContactsCallback(this);
    /**
     * These callback and listener fields are created when the activity is constructed, before
     * setupContent runs, and onDestroy sets them to null.
     */
    CallActionHandler callActionHandler = new ExpandedCallActionHandler(this);

    // ==============================================================================================
    // ==============================================================================================

    //  Click Listeners
    //  ---------------
    private View.OnClickListener inviteClickListener = new InviteClickListener(this);
    private View.OnClickListener tellFriendsClickListener = new TellFriendsNegativeClickListener(this);

    /**
     * Invites selectedNumbers: through the invite helper screen (request 10) when referral is on,
     * else straight on as if the helper had been confirmed.
     */
    static class InviteClickListener implements View.OnClickListener
    {
        private final MainContactExpandedActivity activity;

        InviteClickListener(MainContactExpandedActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            // With referral enabled, the helper screen's result comes back through
            // onActivityResult as request 10; otherwise the same handler is invoked directly with
            // a null Intent, which the request 10 branch does not read.
            if (Pref.getInstance().getReferralEnable())
            {
                InviteHelperActivity.startForResult(activity, 10);
            }
            else
            {
                activity.onActivityResult(10, RESULT_OK, null);
            }
        }
    }
}
