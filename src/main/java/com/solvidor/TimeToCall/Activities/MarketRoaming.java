/*
 * Runs either as the roaming screen or as the market screen, chosen by whether the launching
 * intent has the roaming extra, and then checks the account status. A suspended account with
 * inactive roaming forwarding shows dialog 2, and an unknown status triggers a user-info request.
 * That request's result arrives as a broadcast; handleUserInfoResponse then verifies the phone and
 * shows dialog 0 if the account is still not active, or dialog 1 on failure. The receiver is
 * registered lazily in callGetUserInfo and unregistered in onDestroy, and any activity result
 * carrying data finishes the screen.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.TTCNotificationService;
import com.solvidor.TimeToCall.ARS.model.CallFwdState;
import com.solvidor.TimeToCall.verification.PhoneVerifier;
import com.solvidor.account.AccountManager2;
import com.solvidor.account.response.SignInResponse;
import com.solvidor.api.account.IAccountData.eAccountStatus;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.broadcast.BroadcastHelper;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;

import java.io.Serializable;

public class MarketRoaming extends SolvidorActivity
{
    // ==============================================================================================
    // ==============================================================================================

    //  Property
    //  --------
    private ProgressDialogBuilder dialog;
    /**
     * Read from the intent in initContent; on the market layout it picks the survey title instead
     * of the localized market title.
     */
    private boolean videoCallSurvey = false;
    private LocalizedStrings strings;

    // ==============================================================================================
    // ==============================================================================================

    //  Static
    //  ------
    public static void startRoaming (final Context context)
    {
        // Uses -1 as the dialog id for a plain start; startRoamingWithDialog passes a
        // caller-chosen id instead.
        context.startActivity(createRoamingIntent(context, -1));
    }

    public static void startRoamingWithDialog (final Context context, int dialogId)
    {
        context.startActivity(createRoamingIntent(context, dialogId));
    }

    public static Intent createRoamingIntent(final Context context, int dialogId)
    {
        // The intent targets RoamingServiceRegistration, not this class, and carries the roaming
        // marker plus the dialog id under the extra key spelled as shown.
        final Intent intent = new Intent(context, RoamingServiceRegistration.class);
        intent.putExtra("roaming", "roaming");
        intent.putExtra("EXTRA_KEY_DIALOD_ID", dialogId);
        return intent;
    }

    public static void startVideoCallSurvey (final Context context, final long duration)
    {
        // Unlike the roaming intents, this one opens this activity without the roaming extra, so
        // initContent uses the market layout and the survey title.
        final Intent intent = new Intent(context, MarketRoaming.class);
        intent.putExtra("VideoCallSurvey", true);
        intent.putExtra("VideoCallSurveyDuration", duration);
        context.startActivity(intent);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        final Window window = getWindow();
        // Switches the window to a 32-bit RGBA pixel format once it is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    // ==============================================================================================
    // ==============================================================================================

    //  Android Lifecycle
    //  -----------------

    @Override
    protected void initContent(final Bundle savedInstanceState)
    {
        final Intent intent = getIntent();
        videoCallSurvey = intent.getBooleanExtra("VideoCallSurvey", false);

        strings = AppStrings.getLocalizedStrings();
        if (intent.hasExtra("roaming"))
        {
            setContentView(R.layout.market_roaming);
            setTitle(strings.getString("MARKET_ROAMING_TITLE"));
            TTCNotificationService.cancelRoamNotification(this);
        }
        else
        {
            setLayout(R.id.market_root, R.layout.market, R.id.market_background, R.drawable.bg_setup);
            setTitle(videoCallSurvey ? "Nimbus Mobile Survey" : strings.getString("MARKET_TITLE"));
        }

        // SUSPENDED with roaming forwarding INACTIVE shows dialog 2; SUSPENDED with any other
        // forwarding state shows nothing. UNKNOWN asks for user info and waits for the broadcast.
        switch (AccountManager2.getInstance().getAccountStatus())
        {
            case SUSPENDED:
                if (Pref.getInstance().getRoamingServiceStatus() == CallFwdState.INACTIVE)
                {
                    showDialog(2);
                }
                break;
            case UNKNOWN:
                callGetUserInfo();
                break;
            default:
                break; //  do nothing intentionally
        }
    }

    // ==============================================================================================
    // ==============================================================================================

    //  Private Implementation
    //  ----------------------
    static void handleUserInfoResponse(MarketRoaming activity, SignInResponse response, Serializable extra)
    {
        // Static entry that lets a listener holding the activity reach the private instance
        // method.
        activity.handleUserInfoResponse(response, extra);
    }

    private void handleUserInfoResponse(final SignInResponse response, final Serializable extra)
    {
        Logger.getInstance().log(LogCategory.ACCOUNT, "MarketRoaming:onUserInfoResponse() ");

        // Only NoError counts as success; every other response falls through to the retry-or-deny
        // dialog 1.
        switch(response)
        {
            case NoError:
                PhoneVerifier.getInstance().verify(MarketRoaming.this);

                // isFinishing guards against showing a dialog on an activity that is already
                // closing.
                if (AccountManager2.getInstance().getAccountStatus() != eAccountStatus.ACTIVE && !isFinishing()) {
                    showDialog(0);
                }

                //  the error dialog below is only for failed responses
                return;
            default:
                break; //  do nothing intentionally
        }

        if (!isFinishing())
        {
            showDialog(1);
        }
    }

    @Override
    protected Dialog onCreateDialog(final int dialogId)
    {
        dialog = new ProgressDialogBuilder(this, R.style.solvidor_dialog);

        // Id 0 is for an account still not active after a successful refresh, 1 offers retry or
        // deny after a failed one, and 2 is the suspended notice from initContent. All three are
        // non-cancelable, so the user must press a button.
        switch (dialogId)
        {
            case 0:
                dialog.setMessage(strings.getString("USER_STATUS_SUSPENDED_ACCOUNT_MESSAGE"))
                    .setPositiveButton(strings.getString("USER_STATUS_SUSPENDED_ACCOUNT_ACCEPT"), new SuspendedAccountAcceptListener(this))
                    .setCancelable(false);
                dialog.setTitle(strings.getString("USER_STATUS_SUSPENDED_ACCOUNT_TITLE"));
                break;
            case 2:
                dialog.setMessage(strings.getString("MARKET_SUSPENDED_ACCOUNT_ERROR"))
                    .setNegativeButton(strings.getString("MARKET_PURCHASE_ACCEPT"), new RoamingSuspendedAcceptListener(this))
                    .setTitle(strings.getString("MARKET_SUSPENDED_ACCOUNT_TITLE"));
                dialog.setCancelable(false);
                break;
            case 1:
                dialog.setMessage(strings.getString("USER_STATUS_DIALOG_ERROR_MESSAGE"))
                    .setPositiveButton(strings.getString("USER_STATUS_DIALOG_ERROR_ACCEPT"), new UserInfoErrorRetryListener(this))
                    .setNegativeButton(strings.getString("USER_STATUS_DIALOG_ERROR_DENY"), new UserInfoErrorDenyListener(this))
                    .setCancelable(false);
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

        // Any returned Intent closes this screen, whatever the request or result code; a null
        // Intent leaves it open.
        if (data != null)
        {
            finish();
        }
    }

    // ==============================================================================================
    // ==============================================================================================

    //  Broadcast Receivers
    //  -------------------
    BroadcastReceiver userInfoReceiver;

    final void callGetUserInfo()
    {
        // The receiver is created once; later calls reuse it and only send a new request.
        if (null == userInfoReceiver)
        {
            Logger.getInstance().log(LogCategory.ACCOUNT, "MarketRoaming:callGetUserInfo() - creating mUserInfoReceiver");
            userInfoReceiver = BroadcastHelper.register(this, "com.solvidor.account.AccountManager.userInfo", new UserInfoBroadcastListener(this));
        }

        Logger.getInstance().log(LogCategory.ACCOUNT, "MarketRoaming:callGetUserInfo() - calling userinfo");
        AccountManager2.getInstance().requestUserInfo();
    }

    @Override
    protected void onDestroy()
    {
        // Runs before super.onDestroy; the field is cleared afterwards, so a later callGetUserInfo
        // would register a fresh receiver.
        BroadcastHelper.unregister(this, userInfoReceiver);
        userInfoReceiver = null;
        super.onDestroy();
    }
}
