/*
 * Lets the user enter a destination number and check its call rate; the result area with country
 * name, flag, rate and call button starts hidden. The number can be typed or picked from
 * RatesContactActivity. That pick arrives as CONTACTS_REQUEST and fills the field through setText,
 * so the text watcher sees it like typed input. Clicks, text changes and the initial post go to
 * listener objects built with this activity, and lookupTask holds a running lookup so back-press
 * can cancel it.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvidor.Shared.UI.AutoResizeTextView;
import com.solvidor.Shared.UI.PressedStateDrawable;
import com.solvidor.TimeToCall.R;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.components.SolvidorFragmentActivity;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;

public class Rates extends SolvidorFragmentActivity
{
    // ==============================================================================================
    // ==============================================================================================

    //  Properties
    //  ----------
    EditText destinationNumber;
    ViewGroup resultLayout;
    TextView rateView;
    TextView ratePerMinuteView;
    AutoResizeTextView countryName;
    ImageView countryFlag;
    Button callButton;
    private ImageButton contactsButton;
    InputMethodManager inputMethodManager;
    /**
     * Must match the request code RatesContactActivity checks before passing a picked contact
     * back.
     */
    private final static int CONTACTS_REQUEST = 65;
    /**
     * Only cancelled in this class, in onBackPressed.
     */
    protected AsyncTask<Void, Void, Boolean> lookupTask;
    Button checkButton;
    String number;
    LocalizedStrings strings;

    // ==============================================================================================
    // ==============================================================================================
    
    //  Android Lifecycle
    //  -----------------

    @Override
    protected void setupContent(final Bundle savedInstanceState)
    {
        setContentView(R.layout.rates);

        //  base strings
        strings = AppStrings.getLocalizedStrings();

        setTitle(strings.getString("RATES_TITLE"));

        final TextView rateInfo = (TextView) findViewById(R.id.rates_tv_header);
        rateInfo.setText(strings.getString("RATES_HEADER"));

        destinationNumber = (EditText) findViewById(R.id.rates_et_destination_number);
        destinationNumber.setHint(strings.getString("RATES_DESTINATION_HINT"));

        checkButton = (Button) findViewById(R.id.rates_btn_check);
        checkButton.setText(strings.getString("RATES_BUTTON_CHECK"));
        // Both backgrounds are wrapped in PressedStateDrawable; the casts require the layout to
        // give each view a StateListDrawable background.
        checkButton.setBackgroundDrawable(new PressedStateDrawable((StateListDrawable) checkButton.getBackground(),
                                                                   false));
        destinationNumber.setBackgroundDrawable(new PressedStateDrawable((StateListDrawable) destinationNumber.getBackground(),
                                                                         false));

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        checkButton.setOnClickListener(new CheckRateClickListener(this));
        resultLayout = (ViewGroup) findViewById(R.id.rates_layout);
        countryName = (AutoResizeTextView) findViewById(R.id.rates_layout_tv_country);
        countryFlag = (ImageView) findViewById(R.id.rates_layout_iv_country);
        rateView = (TextView) findViewById(R.id.rates_layout_rate);
        ratePerMinuteView = (TextView) findViewById(R.id.rates_layout_rate_minute);
        callButton = (Button) findViewById(R.id.rates_btn_call);
        contactsButton = (ImageButton) findViewById(R.id.rates_ib_contacts);
        destinationNumber.addTextChangedListener(new DestinationNumberWatcher(this));
        contactsButton.setOnClickListener(new RatesContactsClickListener(this));
        callButton.setText(strings.getString("RATES_BUTTON_CALL"));
        callButton.setOnClickListener(new RatesCallClickListener(this));
        resultLayout.setVisibility(View.GONE);
        // Posting to the field's queue defers the runnable until the view is attached, after the
        // rest of this setup has run.
        destinationNumber.post(new DestinationNumberRunnable(this));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        if (lookupTask != null)
        {
            // cancel(false) does not interrupt a running background step; it makes the task finish
            // through its cancelled path instead of a normal completion.
            lookupTask.cancel(false);
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id)
    {
        ProgressDialogBuilder dialog = new ProgressDialogBuilder(this, R.style.solvidor_dialog);

        switch (id)
        {
            // Id 0 is a non-cancelable spinner, so it stays up until dismissed in code.
            case 0:
                dialog.setShowSpinner(true)
                    .setSpinnerDrawables(R.drawable.spinner_1, R.drawable.spinner_2)
                    .setMessage(strings.getString("LOADING_MESSAGE")).setCancelable(false);
                break;

            case 3:
                dialog.setMessage(getString(R.string.error_rates_general))
                    .setPositiveButton(getString(R.string.rates_dialog_ok), null);
                break;

            case 1:
                dialog.setMessage(getString(R.string.error_rates_invalid_number))
                    .setPositiveButton(getString(R.string.rates_dialog_ok), null);
                break;

            // The no-store dialog has a title but no button, unlike the two error dialogs with an
            // OK button.
            case 4:
                dialog.setMessage(strings.getString("RATES_NO_STORE_BODY"))
                    .setTitle(strings.getString("RATES_NO_STORE_TITLE"));
                break;

            default:
                break; //  do nothing intentionally
        }

        return dialog;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case CONTACTS_REQUEST:
                if (resultCode == RESULT_OK)
                {
                    // Reads the number extra from the returned data; a cancelled pick leaves the
                    // field unchanged.
                    destinationNumber.setText(data.getStringExtra("number"));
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

        // Views and cached values are released here; lookupTask is only cancelled in
        // onBackPressed.
        destinationNumber = null;
        resultLayout = null;
        callButton = null;
        contactsButton = null;
        inputMethodManager = null;
        checkButton = null;
        strings = null;
        number = null;
        lookupTask = null;
    }

    // ==============================================================================================
    // ==============================================================================================

    //  Public Methods
    //  --------------
    public void openContacts()
    {
        // Started for a result so the picked number returns through onActivityResult as
        // CONTACTS_REQUEST.
        startActivityForResult(new Intent(this, RatesContactActivity.class), CONTACTS_REQUEST);
    }
}
