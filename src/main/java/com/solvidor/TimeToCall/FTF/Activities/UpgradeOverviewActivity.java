/*
 * Offers the upgrade choices: a button that opens the upgrade form, a later button and a sign-in
 * link, each handled by its own listener class. Results chain through onActivityResult: a
 * successful upgrade (request 1) opens the thank-you screen, and closing that (request 3) or a
 * successful request 2 finishes this screen with RESULT_OK. beginSignout starts sign-out and shows
 * loading dialog 1; the outcome is delivered to onSignoutResult through the static bridge, while a
 * SignoutBroadcastReceiver is registered in onStart and removed in onStop. Back press records when
 * the screen was last seen and also returns RESULT_OK.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import com.solvidor.TimeToCall.Activities.Main;
import com.solvidor.TimeToCall.Activities.SolvidorBaseActivity;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.session.SessionManager;
import com.solvidor.account.AccountManager2;
import com.solvidor.account.response.SignInResponse;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.infrastructure.broadcast.BroadcastHelper;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.logging.Logger;

public class UpgradeOverviewActivity extends SolvidorBaseActivity {

    /**
     * Static bridge that lets package classes holding an activity reference reach the private
     * onSignoutResult.
     */
    static void onSignoutResult(UpgradeOverviewActivity activity, SignInResponse response) {
        activity.onSignoutResult(response);
    }

    public static void start(Activity activity, int requestCode)
    {
        Intent intent = new Intent(activity, UpgradeOverviewActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startClearTask(Context context)
    {
        Intent intent = new Intent(context, UpgradeOverviewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this screen start from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upgrade_overview_wifone);

        setActionBarTitle(getString(R.string.upgrade_screen_action_bar_title));

        // Hide icon
        hideIcon();

        Button upgradeNowButton = (Button) findViewById(R.id.upgrade_now_btn);
        Button upgradeIgnoreButton = (Button) findViewById(R.id.upgrade_later_btn);

        upgradeNowButton.setOnClickListener(new UpgradeNowClickListener(this));

        upgradeIgnoreButton.setOnClickListener(new UpgradeLaterClickListener(this));
        setupSignInLink();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means sign-out broadcasts only arrive
        // while the screen is visible. The returned reference is kept so the same receiver is
        // removed.
        mSignoutReceiver = BroadcastHelper.register(this, "com.solvidor.account.AccountManager.signout", new SignoutBroadcastReceiver(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.getInstance().info("UpgradeOverviewActivity:onStop() - destroying mSignoutReceiver");
        BroadcastHelper.unregister(this, mSignoutReceiver);
    }
    
    private void setupSignInLink()
    {
        // Setup sign-in link
        TextView tv = (TextView) findViewById(R.id.upgrade_signin_txt);
        String preText = getString(R.string.upgrade_screen_already_member) + " ";
        String linkText = getString(R.string.upgrade_screen_login_here);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(preText);
        ssb.append(linkText);

        ssb.setSpan(new SignInLinkSpan(this), preText.length(), preText.length() + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unknown request codes are ignored.
        switch(requestCode)
        {
            case 1:
                // Request 1 is the upgrade form. Only RESULT_OK opens the thank-you screen under
                // request 3; a cancel leaves this screen open.
                switch(resultCode)
                {
                    case Activity.RESULT_OK:
                        UpgradeThankYouActivity.start(this, 3);
                        break;
                }
                break;
            case 2:
                switch(resultCode)
                {
                    case Activity.RESULT_OK:
                        finishWithResult();
                        break;
                }
                break;
            // Request 3 finishes with RESULT_OK whatever the thank-you screen returned. When
            // SplashActivity opened this screen under its request 3, it then goes on to start
            // Main.
            case 3:
                finishWithResult();
                break;
        }
    }

    private void finishWithResult()
    {
        // The result must be set before finish for the caller to receive it.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The timestamp is in milliseconds since the epoch. Returning RESULT_OK makes backing out
        // count as continuing rather than cancelling.
        Pref.getInstance().setUpgradeScreenLastSeen(System.currentTimeMillis());
        setResult(RESULT_OK);
        super.onBackPressed();
    }
    
    // ///////////////////////////////////////////////////////////////////////////
    // Dialogs

    @Override
    protected Dialog onCreateDialog(int id) {

        // Dialog 1 is the sign-out spinner, dialogs 2 to 5 are sign-out errors whose single button
        // just dismisses (null listener), and 6 confirms sign-out.
        ProgressDialogBuilder builder = new ProgressDialogBuilder(this, R.style.solvidor_dialog);

        switch(id)
        {
            case 1:
                builder.setIndeterminate(true)
                        .setSpinnerFrames(R.drawable.spinner_1, R.drawable.spinner_2)
                        .setMessage(AppStrings.getString("LOADING_MESSAGE"))
                        .setCancelable(false);
                break;
            case 2:
                builder.setMessage(getString(R.string.error_network_problem))
                        .setNegativeButton(AppStrings.getString("SETUP_DIALOG_ROAMING_ENABLED_ACCEPT"), null)
                        .setCancelable(false);
                break;
            case 3:
                builder.setMessage(getString(R.string.error_signout_general))
                        .setNegativeButton(AppStrings.getString("SETUP_DIALOG_ROAMING_ENABLED_ACCEPT"), null)
                        .setCancelable(false);
                break;
            case 4:
                builder.setMessage(getString(R.string.error_sign_out_n11_state))
                        .setNegativeButton(AppStrings.getString("SETUP_DIALOG_ROAMING_ENABLED_ACCEPT"), null)
                        .setCancelable(false);
                break;
            case 5:
                builder.setMessage(getString(R.string.error_signout_on_roaming))
                        .setNegativeButton("OK", null, R.drawable.solvidor_button_orange)
                        .setCancelable(false);
                break;
            case 6:
                // The OK label sits on the negative button and Cancel on the positive one. Only OK
                // runs SignoutOkListener.
                builder.setMessage(getString(R.string.about_signout_dialog_vm))
                    .setNegativeButton(R.string.about_signout_dialog_ok, new SignoutOkListener(this))
                    .setPositiveButton(R.string.about_signout_dialog_cancel, null)
                    .setCancelable(false);
                break;
        }

        return builder;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Signout

    /**
     * Initiates sign out and shows a loading dialog
     */
    final void beginSignout()
    {
        // Sign-out starts before the spinner appears; onSignoutResult removes the spinner.
        AccountManager2.getInstance().signOut();
        showDialog(1);
    }

    private void onSignoutResult(SignInResponse response)
    {
        // Every failure removes the spinner before its error dialog is shown. removeDialog also
        // discards the cached dialog, so it is rebuilt next time.
        if(response != SignInResponse.NoError){
            OverviewWifoneActivity.shouldAutoSignIn = false;
            removeDialog(1);
        }

        // Handle response
        switch(response)
        {
            // Success clears the session, closes this screen and starts Main with the application
            // context, since this activity has just finished.
            case NoError:
                // return to main screen
                SessionManager.getInstance().clear();
                removeDialog(1);
                finish();
                Main.start(getApplicationContext(), true);
                break;
            case NetworkError:
                showDialog(2);
                break;
            case N11State:
                showDialog(4);
                break;
            case InvalidOpOnRoaming:
                showDialog(5);
                break;
            case GeneralError:
                showDialog(3);
                break;
            // Any other response is logged as an error and shown with the general sign-out error.
            default:
                Logger.getInstance().error("UpgradeOverviewActivity:onSignoutResponse() Signout finished with unknown error: "+response.toString());
                showDialog(3);
                break;
        }
        // The shared flag ends up true only after a successful sign-out.
        OverviewWifoneActivity.shouldAutoSignIn = (response == SignInResponse.NoError);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Members
    private BroadcastReceiver mSignoutReceiver;
}
