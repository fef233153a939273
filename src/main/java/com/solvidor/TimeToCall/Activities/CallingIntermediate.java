/*
 * Sits between a call request and the call itself. A static start method records the call target
 * in static fields, drops requests that come too close together and launches this activity;
 * initContent then checks the number class, the network and the account status before it starts an
 * OutboundCallTask. When the account status is unknown, it fetches user info through a broadcast
 * and carries on in handleUserInfoResponse. Failures and notices are managed dialogs keyed by the
 * integer ids near the end of the class. While the phone-state listener is active, onStart ends
 * that wait and starts the call through CallHandler; onDestroy and onBackPressed undo the
 * receivers, the listener and any started call.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Contacts.ContactNumber;
import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.TimeToCall.VoXIP.CallStatus;
import com.solvidor.TimeToCall.calls.CallType;
import com.solvidor.TimeToCall.verification.PhoneVerifier;
import com.solvidor.account.AccountManager2;
import com.solvidor.account.response.SignInResponse;
import com.solvidor.api.account.IAccountData;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.infrastructure.broadcast.BroadcastHelper;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.locale.NumberClass;
import com.solvidor.infrastructure.locale.NumberClassifier;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.DebugUtils;
import com.solvidor.infrastructure.util.DeviceIdentity;
import com.solvidor.infrastructure.util.NetworkState;

import java.io.Serializable;

public class CallingIntermediate extends SolvidorActivity
{
    private static long lastCallTimeMillis = 0;                 // for ignoring calls started too close together

    // These describe the call to be made; they are set by the start methods before the activity is launched
    static CallType callInfo = null;
    static ContactEntry contact = null;
    static ContactNumber contactNumber = null;
    static boolean videoCall = false;
    /**
     * initContent calls callType.name() without a null check, so the activity must be launched
     * through one of the start methods, which set this first.
     */
    static CallRoute callType;
    static String displayName;
    static String phoneNumber;
    static boolean useMobilePlan;

    /**
     * Created lazily by requestUserInfo; onDestroy unregisters it and sets it back to null.
     */
    BroadcastReceiver userInfoReceiver;
    private Handler handler;
    boolean callStarted = false;
    /**
     * Set from CallHandler.startCall in onStart; a non-null value means there is a call for
     * onBackPressed to cancel.
     */
    String callHandle = null;
    /**
     * One instance per activity, so the same object reaches registerReceiver and both
     * unregisterReceiver calls.
     */
    private OutboundCallReceiver outboundCallReceiver = new OutboundCallReceiver(this);
    /**
     * Set by onCreateDialog and by showBlockingDialog.
     */
    boolean dialogShown = false;
    private View.OnClickListener acceptClickListener = new AcceptClickListener(this);
    private DialogInterface.OnCancelListener cancelListener = new CancelListener(this);
    /**
     * Stays null until startOutboundCallTasks, whose null check allows at most one task per
     * instance.
     */
    OutboundCallTask outboundCallTask = null;
    boolean outboundCallStarted = false;
    /**
     * Mirrors whether phoneStateListener is subscribed to TelephonyManager; only
     * startListeningPhoneState and stopListeningPhoneState change it, and onStart and onDestroy
     * read it.
     */
    private boolean listeningForPhoneState = false;
    private PhoneStateListener phoneStateListener = new CallStateListener(this);

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new call request that reaches an existing instance replaces it: this instance
        // finishes, and the intent launches a fresh one whose initContent reads the static fields
        // the start method has just set.
        finish();
        startActivity(intent);
    }

    //////////////////////////////////////////////////////////////////////////
    // startDialerCall
    //
    // Start a call to a dialer number .
    //
    // context - Gui Context
    // aPhoneNumber - The phone number to call
    // aDisplayName - The name to show for the call
    // isUseMobilePlan - If the call should use the mobile plan
    //
    public static void startDialerCall(Context context, String aPhoneNumber, String aDisplayName, boolean isUseMobilePlan)
    {
    	Logger.getInstance().info("CallingIntermediate: makeCallDialer called");
        long curTimeMillis = System.currentTimeMillis();
        
		// A request less than 2000 ms after the last accepted one is dropped without updating
		// lastCallTimeMillis. For example, if a call was accepted at 10,000, a request at 11,500
		// (gap 1,500) is ignored and one at 12,100 (gap 2,100) is accepted. All three start
		// methods share this one window.
		if ((curTimeMillis - lastCallTimeMillis) < 2000) {
			Logger.getInstance().info(
					"CallingIntermediate: makeCallDialer called too close to previouse call. Ignoring.");
		} else {
			lastCallTimeMillis = curTimeMillis;

			callType = CallRoute.Dialer;

			// A dialer call has only a raw number, and the static fields may still hold the target
			// of an earlier on-net or off-net call.
			contact = null;
			contactNumber = null;

			phoneNumber = aPhoneNumber;
			displayName = aDisplayName;
			boolean isMobilePlan = isUseMobilePlan;
			
			// The preference can only turn the flag on. isUseMobilePlan false with getAllowPlan
			// true gives useMobilePlan true, and a caller's true is never turned off.
			if (Pref.getInstance().getAllowPlan()) {
				isMobilePlan = true;
			}
			
			useMobilePlan = isMobilePlan;
			
			// The intent carries no extras; the call details reach the new instance only through
			// the static fields set above.
			Intent intent = new Intent(context, CallingIntermediate.class);
			
			context.startActivity(intent);
		}
    }

    //////////////////////////////////////////////////////////////////////////
    // startOnNetCall
    //
    // Start an on-net call to a contact
    //
    // context - GUI context
    // aContact - The contact entry
    // aContactNumber - The contact phone number
    // isVideoCall - If this is a video call
    //
    public static void startOnNetCall(Context context, ContactEntry aContact, ContactNumber aContactNumber,
            boolean isVideoCall)
    {
    	Logger.getInstance().info("CallingIntermediate: makeCallOnnet called");
        long curTimeMillis = System.currentTimeMillis();

		if((curTimeMillis - lastCallTimeMillis) < 2000)
		{
			Logger.getInstance().info( "CallingIntermediate: makeCallDialer called too close to previouse call. Ignoring.");
		}
		else
		{
			// The stamp is taken before the video check, so a refused video call still blocks any
			// other request for the next 2000 ms.
			lastCallTimeMillis = curTimeMillis;
	        videoCall = isVideoCall;

	        callType = CallRoute.OnNet;

	        contact = aContact;
	        contactNumber = aContactNumber;

	        // The contact is the target here; initContent still passes this null phoneNumber to
	        // NumberClassifier.classify.
	        phoneNumber = null;
	        
	        // When video is not possible, only a toast is shown and the activity is not launched.
	        if (isVideoCall && !DeviceIdentity.canPlaceVideoCall(context)) {
				Toast.makeText(
						context,
						AppStrings.getString("MESSAGE_NETWORK_CONDITION_PREVENT_VIDEO_CALL"),
						Toast.LENGTH_LONG).show();
	        } else {
				Intent intent = new Intent(context, CallingIntermediate.class);
				
				context.startActivity(intent);
	        }
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // startOffNetCall
    //
    // Start an off-net call to a contact
    //
    // context - GUI context
    // aContact - The contact entry
    // aContactNumber - The contact phone number
    //
    public static void startOffNetCall(Context context, ContactEntry aContact, ContactNumber aContactNumber)
    {
    	Logger.getInstance().info("CallingIntermediate: makeCallOffnet called");
        long curTimeMillis = System.currentTimeMillis();
        
		if((curTimeMillis - lastCallTimeMillis) < 2000)
		{
			Logger.getInstance().info( "CallingIntermediate: makeCallDialer called too close to previouse call. Ignoring.");
		}
		else
		{
			lastCallTimeMillis = curTimeMillis;

	        callType = CallRoute.OffNet;

	        contact = aContact;
	        contactNumber = aContactNumber;

	        phoneNumber = null;
	        
			Intent intent = new Intent(context, CallingIntermediate.class);
			
			context.startActivity(intent);

		}	
    }

    final void startOutboundCallTasks()
    {
        Logger.getInstance().debug("CallingIntermediate: executeOutboundCallsTasks called");

        // The task is created before canStartOutboundCall is checked, so if that check returns
        // false the field stays set and later calls here in the same instance do nothing. The
        // isFinishing check avoids starting work for an activity that is already closing.
        if (outboundCallTask == null && !isFinishing())
        {
            outboundCallTask = new OutboundCallTask(this);

            boolean status = CallHandler.canStartOutboundCall(this);
            if (status)
            {
                // outboundCallStarted becomes true only on the path where the task is actually
                // executed.
                outboundCallStarted = true;
                outboundCallTask.execute();
            }
        }
    }

    //----------------------------------------------------------------------
    // initContent
    //
    // The Activity is created.
    //
    @Override
    public void initContent(Bundle savedInstanceState)
    {
        if(savedInstanceState != null)
        {
        	// A recreated instance is closed instead of restored
        	finish();
        }
        else
        {
    		// Everything from here on runs only on a first creation, never for a recreated
    		// instance.
    		setContentView(R.layout.calling_intermediate);
            handler = new Handler();

            Logger.getInstance().info("CallingIntermediate: onCreated request call type: " + callType.name());

            callStarted = false;
            dialogShown = false;

            outboundCallTask = null;

        	boolean isEmergency = false;
        	
    		// check if emergency number
    		NumberClass classification = NumberClassifier.classify(phoneNumber, AccountManager2.getInstance().getCountryCode());
    		// dialThru numbers are treated like emergency numbers: both skip the connectivity
    		// check and both get EMERGENCY_CALLS_DIALOG.
    		if (classification == NumberClass.Emergency || classification == NumberClass.dialThru) {
    			isEmergency = true;
    		}
    		
        	
        	// Don't allow calls without a network connection unless the number is an emergency number
            if(!NetworkState.isConnected(this) && !isEmergency)
            {
                Logger.getInstance().info("CallingIntermediate: onCreated: Not Internet. Failing.");
                showDialog(SOLVIDOR_NO_INTERNRT_DIALOG);
            }
            else
            {
            	// Emergency numbers only get the emergency calls dialog
            	if (isEmergency) {
            		Logger.getInstance().debug("CallingIntermediate: onCreated "+" isEmergency==true");
            		showDialog(EMERGENCY_CALLS_DIALOG);
            	} else {
            		
            		IAccountData.eAccountStatus userStatus = AccountManager2.getInstance().getAccountStatus();
            		
                	Logger.getInstance().debug("CallingIntermediate: onCreated "+" isEmergency==false, userStatus="+userStatus);
            		
                    switch(userStatus)
                    {
                    // The receiver is registered before the task starts and stays registered until
                    // onDestroy or onBackPressed unregisters it.
                    case ACTIVE:
                        registerReceiver(outboundCallReceiver, CallHandler.outboundCallFilter);
                        startOutboundCallTasks();
                        break;

                    // UNKNOWN puts off the decision: requestUserInfo asks for the status, and
                    // handleUserInfoResponse then repeats the ACTIVE or SUSPENDED handling.
                    case UNKNOWN:
                        requestUserInfo();
                        break;

                    case SUSPENDED:
                        showDialog(SUSPENDED_CALL_DIALOG);
                        break;
                    }        			
            	}
            }
            
            
            
            // prepareCall runs on every first creation, whichever branch above was taken, even
            // when a dialog is shown instead of a call.
            CallHandler.prepareCall(this, null);
        }
    }

    /**
     * Reached through UserInfoListener when the user-info broadcast arrives, which can be after
     * the activity has begun finishing; that is why each UI step first checks isFinishing.
     */
    private void handleUserInfoResponse(SignInResponse error, Serializable serializable)
    {
        Logger.getInstance().log(LogCategory.ACCOUNT, "CallingIntermediate:onUserInfoResponse() ");

        switch(error)
        {
        case NoError:
            // Verification runs on every successful response, before the status is checked and
            // whatever that status turns out to be.
            PhoneVerifier.getInstance().verify(this);

            // The status is read again after the refresh. Any status other than ACTIVE, including
            // one that is still UNKNOWN, leads to the suspended dialog.
            IAccountData.eAccountStatus userStatus = AccountManager2.getInstance().getAccountStatus();

            if(userStatus == IAccountData.eAccountStatus.ACTIVE)
            {
                if(!isFinishing())
                {
                    registerReceiver(outboundCallReceiver, CallHandler.outboundCallFilter);
                    startOutboundCallTasks();
                }
            }
            else
            {
                if(!isFinishing())
                {
                    showDialog(SUSPENDED_CALL_DIALOG);
                }
            }
            break;

        // Any SignInResponse other than NoError offers a retry through USER_STATUS_RETRY_DIALOG,
        // whose two listeners receive this activity.
        default:
            if(!isFinishing())
            {
                showDialog(USER_STATUS_RETRY_DIALOG);
            }
            break;
        }
    }

    //----------------------------------------------------------------------
    // onCreateDialog
    //
    // Creates a dialog to be displayed in this Activity.
    //
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Managed dialogs are built only the first time each id is shown and then reused, so the
        // text is fixed at first display. An id with no case gets an empty builder, which is
        // returned as the Dialog.
        ProgressDialogBuilder builder = new ProgressDialogBuilder(this, R.style.solvidor_dialog);
        LocalizedStrings localizedStrings = AppStrings.getLocalizedStrings();

        // This runs only on the first creation of each id, which is why showBlockingDialog also
        // sets the flag itself.
        this.dialogShown = true;
        switch(id)
        {
        case CALL_FAIL_DIALOG:
            builder.setMessage(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_BAD_NUMBER_MESSAGE"))
            .setPrimaryButton(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_BAD_NUMBER_ACCEPT"), acceptClickListener)
            .setCancelable(false);
            builder.setTitle(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_BAD_NUMBER_TITLE"));
            break;

        case ALREADY_CALLING_DIALOG:
            builder.setMessage(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_IN_CALL_MESSAGE"))
            .setPrimaryButton(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_IN_CALL_ACCEPT"), acceptClickListener)
            .setCancelable(false);
            builder.setTitle(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_IN_CALL_TITLE"));
            break;

        // This dialog and the emergency one do not call setCancelable(false), and they send
        // cancellation to cancelListener; the button here leads to Market.
        case NO_BALANCE_DIALOG:
            builder.setMessage(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_NO_BALANCE_MESSAGE"))
            .setAutoDismiss(true)
            .setSecondaryButton(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_NO_BALANCE_ACCEPT"), new NoBalanceAcceptListener(this))
            .setOnCancelListener(cancelListener);
            break;

        case NO_3G_SUPPORT_DIALOG:
            builder.setMessage(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_NO_3G_SUPPORT_MESSAGE"))
            .setPrimaryButton(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_NO_3G_SUPPORT_ACCEPT"), acceptClickListener)
            .setCancelable(false);
            break;

        case ERROR_DIALOG:
            builder.setMessage(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_ERROR_MESSAGE"))
            .setPrimaryButton(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_ERROR_ACCEPT"), acceptClickListener)
            .setCancelable(false);
            break;

        case CONTACT_NOT_AVAILABLE_DIALOG:
            // This reads contact.name, which needs a contact; only startOnNetCall and
            // startOffNetCall set one, and startDialerCall sets it to null.
            builder.setMessage(localizedStrings.format("CALLING_INTERMEDIATE_DIALOG_CONTACT_NOT_AVAILABLE_MESSAGE", contact.name))
            .setNeutralButton(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_CONTACT_NOT_AVAILABLE_NEUTRAL"), acceptClickListener, R.drawable.solvidor_button_grey)
            .setPositiveButton(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_CONTACT_NOT_AVAILABLE_POSITIVE"),
                    new ContactNotAvailableListener(this), R.drawable.solvidor_button_orange)
                    .setAutoDismiss(true)
                    .setCancelable(false);
            break;

        case DESTINATION_ERROR_DIALOG:
            builder.setMessage(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_DESTINATION_ERROR_MESSAGE"))
            .setPrimaryButton(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_DESTINATION_ERROR_ACCEPT"), acceptClickListener)
            .setCancelable(false);
            break;

        case SIP_ERROR_DIALOG:
            builder.setMessage(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_SIP_ERROR_MESSAGE"))
            .setPrimaryButton(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_DESTINATION_ERROR_ACCEPT"), acceptClickListener)
            .setCancelable(false);

            break;

        // This dialog is shown when there is no internet connection
        case SOLVIDOR_NO_INTERNRT_DIALOG:
            builder.setMessage(localizedStrings.getString("UTILS_NO_INTERNET_CONNECTION_MESSAGE"))
            .setPrimaryButton(localizedStrings.getString("UTILS_NO_INTERNET_CONNECTION_ACCEPT"), acceptClickListener)
            .setCancelable(false);
            builder.setTitle(localizedStrings.getString("UTILS_NO_INTERNET_CONNECTION_TITLE"));
            break;

        case SOLVIDOR_CALLING_DIALOG:
            builder.setMessage(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_CALLING_SOLVIDOR_MESSAGE"))
            .setPrimaryButton(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_CALLING_SOLVIDOR_ACCEPT"), acceptClickListener)
            .setCancelable(false);
            builder.setTitle(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_CALLING_SOLVIDOR_TITLE"));
            break;

        case VIDEO_MAIL_DESTINATION_ERROR_DIALOG:
            builder.setMessage(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_DESTINATION_VDV_ERROR_MESSAGE"))
            .setPrimaryButton(localizedStrings.getString("CALLING_INTERMEDIATE_DIALOG_DESTINATION_ERROR_ACCEPT"), acceptClickListener)
            .setCancelable(false);
            break;

        case SUSPENDED_CALL_DIALOG:
            builder.setMessage(localizedStrings.getString("CALLING_INTERMEDIATE_SUSPENDED_ACCOUNT_MESSAGE"))
            .setPrimaryButton(localizedStrings.getString("CALLING_INTERMEDIATE_SUSPENDED_ACCOUNT_ACCEPT"), new SuspendedAccountListener(this))
            .setCancelable(false);
            builder.setTitle(localizedStrings.getString("CALLING_INTERMEDIATE_SUSPENDED_ACCOUNT_TITLE"));
            break;

        // The title, message and button text here are literal strings, not localized keys.
        case EMERGENCY_CALLS_DIALOG:
            builder.setTitle("Emergency Calls");
            builder.setMessage("ExampleCall cannot be used for emergency calls. All emergency calls will be made through your traditional mobile phone service.")
            .setPrimaryButton("OK", new EmergencyOkListener(this))
            .setOnCancelListener(cancelListener);
            break;

        case USER_STATUS_RETRY_DIALOG:
            builder.setMessage(localizedStrings.getString("USER_STATUS_DIALOG_ERROR_MESSAGE"))
            .setPrimaryButton(localizedStrings.getString("USER_STATUS_DIALOG_ERROR_ACCEPT"), new UserStatusRetryListener(this))
            .setSecondaryButton(localizedStrings.getString("USER_STATUS_DIALOG_ERROR_DENY"), new UserStatusDenyListener(this))
            .setCancelable(false);
            break;
        }
        return builder;
    }

    /**
     * Exact whole-string match against the semicolon-separated SOLVIDOR_BLOCKED_NUMBERS entry. For
     * example, "123;456" blocks "456" but not " 456" or "4567". A null number matches nothing, and
     * any exception gives false.
     */
    final boolean isBlockedNumber(String curPhoneNumber)
    {
        boolean found = false;

        try
        {
            String all = AppStrings.getLocalizedStrings().getString("SOLVIDOR_BLOCKED_NUMBERS");

            String[] allArray = all.split(";");

            for(String number : allArray)
            {
                if(number.equals(curPhoneNumber))
                {
                    found = true;
                    break;
                }
            }
        }
        catch(Exception e)
        {
            Logger.getInstance().debug("Error checking if calling ExampleCall numbers, Exception[%1$s]", DebugUtils.getStackTrace(e));
        }
        return found;
    }

    //////////////////////////////////////////////////////////////////////////
    // onStart
    //
    // The activity has becoming visible to the user.
    //
    @Override
    protected void onStart()
    {
        super.onStart();

        // This is true only between startListeningPhoneState and the matching stop. Becoming
        // visible in that window ends the wait: the call is placed through CallHandler when the
        // device is connected, and otherwise the activity closes.
        if(listeningForPhoneState)
        {
            stopListeningPhoneState();

            if(NetworkState.isConnected(this))
            {
            	// The handle is kept so that onBackPressed can cancel this call.
            	callHandle = CallHandler.startCall(this, phoneNumber, false);
            	CallStatus.setInProgress(false);
            }
            else
            {
            	finish();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // onResume
    //
    // The activity start to interact with the user.
    //
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    //////////////////////////////////////////////////////////////////////////
    // onPause
    //
    // The activity is no longer in the foreground.
    //
    @Override
    protected void onPause()
    {
        super.onPause();
        // Zero resources turn off the transition animation each time this activity leaves the
        // foreground.
        overridePendingTransition(0, 0);
    }

    //////////////////////////////////////////////////////////////////////////
    // onStop
    //
    // The activity is no longer visible to the user.
    //
    @Override
    protected void onStop()
    {
        super.onStop();
    }

    //////////////////////////////////////////////////////////////////////////
    // onDestroy
    //
    // The activity is destroyed.
    //
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        try
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. That happens when the ACTIVE path never ran or onBackPressed already
            // unregistered it, so the exception is ignored.
            unregisterReceiver(outboundCallReceiver);
        }
        catch(Exception e)
        {
        }

        if(listeningForPhoneState)
        {
            stopListeningPhoneState();
        }

        // userInfoReceiver is still null here when user info was never requested.
        BroadcastHelper.unregister(this, userInfoReceiver);
        userInfoReceiver = null;

        outboundCallReceiver = null;
        acceptClickListener = null;
        cancelListener = null;
        outboundCallTask = null;
    }

    //////////////////////////////////////////////////////////////////////////
    // onBackPressed
    //
    // The user has pressed the back button.
    //
    @Override
    public void onBackPressed()
    {
        // Stop receiving outbound call results and cancel a started call before leaving
        try
        {
            unregisterReceiver(outboundCallReceiver);
        }
        catch(Exception e)
        {
        }

        // callHandle is set only once onStart has placed a call, so there is nothing to cancel
        // before that.
        if(callHandle != null)
        {
        	CallHandler.cancelCall(this, callHandle);
        }
        
        super.onBackPressed();
    }

    private void showBlockingDialog(int dialogId)
    {
        // The flag is set here because onCreateDialog, which also sets it, runs only the first
        // time an id is shown.
        dialogShown = true;
        showDialog(dialogId);
    }

    //////////////////////////////////////////////////////////////////////////
    // onSaveInstanceState
    //
    //
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // A recreated instance gets this bundle as savedInstanceState, and initContent finishes
        // whenever that value is non-null.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    final void callNumber(String selectedNumber)
    {
        placeCall(this, selectedNumber);
    }

    public static void placeCall(Context context, String selectedNumber)
    {
    	// Uri.fromParts encodes the number as the scheme-specific part, so characters such as #
    	// are not read as URI syntax. ACTION_CALL dials directly and needs the CALL_PHONE
    	// permission.
    	Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", selectedNumber, null));
    	// placeCall is static and may be given a non-Activity context, and starting an activity
    	// from one needs FLAG_ACTIVITY_NEW_TASK.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    final void runOnHandler()
    {
        // handler is created only on the first-creation path of initContent, so this must not run
        // on an instance that finished at once because it was recreated.
        handler.post(new HandlerRunnable(this));
    }

    final void startListeningPhoneState()
    {
        // The flag is set together with the subscription so that onStart and onDestroy know the
        // listener is active; LISTEN_CALL_STATE sends call-state changes to CallStateListener.
        listeningForPhoneState = true;
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    final void stopListeningPhoneState()
    {
        // LISTEN_NONE removes every event subscription for this listener.
        listeningForPhoneState = false;
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
                PhoneStateListener.LISTEN_NONE);
    }

    final void requestUserInfo()
    {
        // The receiver is registered only once per instance, so repeated calls send a new request
        // without registering a second receiver.
        if(userInfoReceiver == null)
        {
            Logger.getInstance().log(LogCategory.ACCOUNT, "CallingIntermediate:callGetUserInfo() - creating mUserInfoReceiver");

            userInfoReceiver = BroadcastHelper.register(this, "com.solvidor.account.AccountManager.userInfo",
                    new UserInfoListener(this));
        }

        Logger.getInstance().log(LogCategory.ACCOUNT, "CallingIntermediate:callGetUserInfo() - calling userinfo");

        AccountManager2.getInstance().requestUserInfo();
    }

	// Dialog ids
	private static final int CALL_FAIL_DIALOG = 0;
	private static final int ALREADY_CALLING_DIALOG = 1;
	private static final int NO_BALANCE_DIALOG = 2;
	private static final int NO_3G_SUPPORT_DIALOG = 3;
	private static final int ERROR_DIALOG = 4;
	private static final int CONTACT_NOT_AVAILABLE_DIALOG = 6;
	private static final int DESTINATION_ERROR_DIALOG = 7;
	private static final int SIP_ERROR_DIALOG = 8;
	private static final int SOLVIDOR_NO_INTERNRT_DIALOG = 9;
	private static final int SOLVIDOR_CALLING_DIALOG = 10;
	private static final int VIDEO_MAIL_DESTINATION_ERROR_DIALOG = 11;
	private static final int SUSPENDED_CALL_DIALOG = 12;
	private static final int EMERGENCY_CALLS_DIALOG = 13;
	private static final int USER_STATUS_RETRY_DIALOG = 14;

    /**
     * Static bridge that lets other classes in the package reach the private showBlockingDialog.
     */
    static void showBlockingDialog(CallingIntermediate activity, int dialogId)
    {
        activity.showBlockingDialog(dialogId);
    }

    /**
     * Static bridge that exposes the private listening flag to other classes in the package.
     */
    static boolean isListeningForPhoneState(CallingIntermediate activity)
    {
        return activity.listeningForPhoneState;
    }

    /**
     * The balance ran out: the user goes to buy credit.
     */
    static class NoBalanceAcceptListener implements View.OnClickListener
    {
        private final CallingIntermediate activity;

        NoBalanceAcceptListener(CallingIntermediate activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            // Market is started before this activity finishes, so going back from Market does not
            // return to this intermediate screen.
            activity.startActivity(new Intent(activity, Market.class));
            activity.finish();
        }
    }

    /**
     * The account's user info, fetched because its status was unknown.
     */
    static class UserInfoListener implements BroadcastHelper.Listener
    {
        private final CallingIntermediate activity;

        UserInfoListener(CallingIntermediate activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(SignInResponse response, Serializable extra)
        {
            // Only forwards the response; handleUserInfoResponse does the isFinishing checks.
            activity.handleUserInfoResponse(response, extra);
        }
    }

    /**
     * Waits for the mobile network call to end before the call is placed.
     */
    static class CallStateListener extends PhoneStateListener
    {
        private final CallingIntermediate activity;

        CallStateListener(CallingIntermediate activity)
        {
            this.activity = activity;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            // Only IDLE does anything; other call states are ignored. The follow-up work is posted
            // to the activity's handler as HandlerRunnable rather than run inside this callback.
            if (state == TelephonyManager.CALL_STATE_IDLE)
            {
                activity.runOnHandler();
            }
        }
    }
}
