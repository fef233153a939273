/*
 * Hosts a single MarketFragment under a fixed tag and builds the purchase-flow dialogs by id.
 * startMarket passes the number of the call that led here as an extra; after a completed purchase,
 * dialog 9 uses that number to add a call-now button. Activity results are handed straight to the
 * fragment found by the tag, without going through super.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.solvidor.TimeToCall.R;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.infrastructure.localization.AppStrings;

public class Market extends FragmentActivity
{
    // ==============================================================================================
    // ==============================================================================================

    //  Property
    //  --------
    private static String FRAGMENT_TAG = "MARKET_FRAGMENT_TAG";

    // ==============================================================================================
    // ==============================================================================================

    //  Static
    //  ------
    public static void startMarket (final Activity activity, String fromCallNumber, int requestCode)
    {
        final Intent intent = new Intent(activity, Market.class);
        // May be null; onCreateDialog adds the call-now button only when it is non-null.
        intent.putExtra("fromCallNumber", fromCallNumber);
        activity.startActivityForResult(intent, requestCode);
    }

    // ==============================================================================================
    // ==============================================================================================

    //  Android Lifecycle
    //  -----------------

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market);
        setTitle("Nimbus Credit");
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.market_root, new MarketFragment(), FRAGMENT_TAG).commit();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // The lookup relies on the fragment added in onCreate being present under FRAGMENT_TAG.
        getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected Dialog onCreateDialog(final int dialogId)
    {
        ProgressDialogBuilder dialogBuilder = new ProgressDialogBuilder(this, R.style.solvidor_dialog);
        // Ids 1, 4 and 10 also attach dismiss listeners that act once the dialog closes; the other
        // ids only show a message with an OK or accept button.
        switch (dialogId)
        {
            case 9:
                dialogBuilder
                    .setMessage(AppStrings.getString("MARKET_PURCHASE_COMPLETED"))
                    .setNegativeButton("OK", null);

                // The extra set by startMarket; when it is present the dialog gains a positive
                // button wired to MarketCallNowClickListener with that number.
                final String fromCallNumber = getIntent().getStringExtra("fromCallNumber");
                if (fromCallNumber != null)
                {
                    dialogBuilder.setPositiveButton(AppStrings.getString("MARKET_CALL_NOW_BUTTON"), new MarketCallNowClickListener(this, fromCallNumber));
                }
                break;

            case 8:
                dialogBuilder
                    .setMessage("We cannot complete your purchase at this time. Please check your balance later.")
                    .setNegativeButton("OK", null);
                break;

            case 7:
                dialogBuilder
                    .setMessage("Your credit balance is at its maximum. Please place a call now.")
                    .setNegativeButton("OK", null);
                break;

            case 11:
                dialogBuilder.setMessage("We cannot complete your purchase at this time.\nPlease contact customer support.")
                    .setNegativeButton(AppStrings.getString("MARKET_PURCHASE_ACCEPT"), null);
                break;

            case 6:
                dialogBuilder
                    .setMessage("Purchase Failed.\nPlease contact customer support.")
                    .setNegativeButton("OK", null);
                break;

            case 5:
                dialogBuilder
                    .setMessage("Purchase Failed.")
                    .setNegativeButton("OK", null);
                break;
            case 1:
                dialogBuilder
                    .setMessage("Android Market initialization error.\nPlease check that Google Play is installed and that you have an active Google Account.")
                    .setNegativeButton("OK", null)
                    .setOnDismissListener(new MarketInitErrorDismissListener(this));
                break;
            case 4:
                dialogBuilder.setTitle("Android Market Connection Error");
                dialogBuilder
                    .setMessage("There was an error connecting to Android Market. Please try again later.")
                    .setNegativeButton("OK", null)
                    .setOnDismissListener(new MarketConnectionErrorDismissListener(this));
                break;
            case 10:
                dialogBuilder.setMessage(AppStrings.getString("MARKET_SUSPENDED_ACCOUNT_ERROR"))
                    .setNegativeButton(AppStrings.getString("MARKET_PURCHASE_ACCEPT"), null)
                    .setOnDismissListener(new MarketSuspendedDismissListener(this));
                dialogBuilder.setTitle(AppStrings.getString("MARKET_SUSPENDED_ACCOUNT_TITLE"));
                break;
            case 12:
                dialogBuilder
                    .setMessage(AppStrings.getString("MARKET_GENERAL_ERROR"))
                    .setNegativeButton(AppStrings.getString("MARKET_PURCHASE_ACCEPT"), null);
                break;
            default:
                // Unknown ids yield null rather than an empty builder.
                dialogBuilder = null;
                break; //  do nothing intentionally
        }
        return dialogBuilder;
    }
}
