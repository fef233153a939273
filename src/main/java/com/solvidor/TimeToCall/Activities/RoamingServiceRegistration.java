/*
 * Runs the roaming service screen. On creation it reads the stored registration and
 * call-forwarding state from Pref, picks one of three layouts, and wires buttons whose handlers
 * start background tasks or show numbered dialogs built in onCreateDialog. Call forwarding is
 * switched by dialing the activation or deactivation string held in Pref through a phone dialer,
 * and the screen then restarts itself to redraw. Static helpers usable without an activity handle
 * the server's roaming status, expiration alarms, the More menu entry and the saved client report
 * list. Much state sits in static fields shared by those helpers and the live activity, so the
 * check box reference is cleared on destroy and null-checked before use.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvidor.TimeToCall.ARS.model.ArsRequestType;
import com.solvidor.TimeToCall.ARS.model.CallFwdState;
import com.solvidor.TimeToCall.ARS.model.PendingState;
import com.solvidor.TimeToCall.ARS.model.RegistrationData;
import com.solvidor.TimeToCall.ARS.model.RoamingAction;
import com.solvidor.TimeToCall.ARS.model.RoamingRegistrationResult;
import com.solvidor.TimeToCall.ARS.model.RoamingRequest;
import com.solvidor.TimeToCall.AlarmReceiver;
import com.solvidor.TimeToCall.Contacts.ContactEntry2;
import com.solvidor.TimeToCall.Contacts.ContactManager;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.TTCNotificationService;
import com.solvidor.TimeToCall.RoamingEnroller;
import com.solvidor.TimeToCall.menu.MoreMenu;
import com.solvidor.TimeToCall.menu.MoreMenuItem;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.account.AccountManager2;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.infrastructure.config.RemoteConfig;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.util.DateUtils;
import com.solvidor.infrastructure.util.DebugUtils;
import com.solvidor.infrastructure.util.DeviceIdentity;
import com.solvidor.infrastructure.util.NetworkState;
import com.solvidor.infrastructure.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class RoamingServiceRegistration extends SolvidorActivity 
{
    /**
     * Last known call-forwarding state. updateRoamingState mirrors it into Pref, and
     * updateUserMessage reads it to choose its text.
     */
    public static CallFwdState callFwdState;
    /**
     * Registration flag stored next to callFwdState by updateRoamingState.
     */
    static boolean roamingState;
    /**
     * Shared Pref singleton. Static helpers such as getRateText read it, so initContent,
     * onCreateDialog, enableExpirationAlarms and getSuffix each assign it before their paths use
     * it.
     */
    static Pref pref;
    /**
     * Expiry derived by saveRoamingRegistrationData from the registration's start second and
     * duration.
     */
    static Calendar expirationCalendar;
    /**
     * Static so that the static setCallFwdChecked can reach it. It is null while the sign-up
     * layout is shown and after onDestroy, so callers null-check it or look it up again.
     */
    static CheckBox callFwdCheckBox;
    static Button stillCanUseButton;
    static TextView costText;
    /**
     * Input for saveRoamingRegistrationData. It must be set before that method runs, because its
     * fields are read without a null check.
     */
    static RegistrationData registrationData;
    /**
     * Cancelled and cleared at the start of initContent through cancelRedrawTimer.
     */
    public static Timer redrawTimer;
    TextView rememberText;
    /**
     * Cached from Pref in initContent. When true, the box starts checked and the airplane-mode
     * guard in applyCallForwarding and stopCallForwarding is skipped.
     */
    static boolean activationAutomatic = false;
    /**
     * Remaining roaming minutes. The value -1 fails the lower bound in showLowBalanceButton, so
     * the low balance button stays hidden.
     */
    public static int availableRoamingTime = -1;
    public static boolean roamingFlag = false;
    public static String lastDialedNumber = "";
    /**
     * Serializes getStringArray and setStringArray, so a read of the saved client reports never
     * interleaves with a write.
     */
    static final Object stringArrayLock = new Object();
    /**
     * Pending self-restart intent set by redrawActivity. It is kept while the app is in the
     * background, replayed from onStart, and cleared once started.
     */
    private Intent redrawIntent = null;

    
	/**
	 * Builds the dialog for the numeric id passed to showDialog. Every id gets the roaming title.
	 * An unknown id reaches the empty default and gets a titled dialog with no message or buttons.
	 * All six listeners are created up front, but each case wires at most two of them. Cases 13,
	 * 9, 10 and 12 give their only button a null listener.
	 */
	@Override
  	protected Dialog onCreateDialog(int actionId)
  	{
        Logger.getInstance().debug("RoamingServiceRegistration", "onCreateDialog() Dialog ID: " + actionId);
        // Cases 7, 4 and 5 and updateUserMessage read pref, so it is fetched here if no earlier
        // path has set it.
        if (pref == null)
        {
            pref = Pref.getInstance();
        }
        ProgressDialogBuilder builder = new ProgressDialogBuilder(this, R.style.solvidor_dialog);
        builder.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
      RenewDialogListener renewDialogListener = new RenewDialogListener(this);
      OkDialogListener okDialogListener = new OkDialogListener(this);
      CancelDialogListener cancelDialogListener = new CancelDialogListener(this,actionId);
      ExpiredDialogListener expiredDialogListener = new ExpiredDialogListener(this);
      ActivateDialogListener activateDialogListener = new ActivateDialogListener(this);
      ExtendedDialogListener extendedDialogListener = new ExtendedDialogListener(this,actionId);
  	    	
      builder.setTitle(getString(R.string.reachme_roaming_title));
      
    	switch (actionId)
    	{
		// Ids arrive from this class: 15 from onClickActivate, 9 and 10 from the enrollment
		// checks, 11 from the forwarding methods in airplane mode, and 12 from the SIM check. Any
		// other id can arrive through handleDialogExtra.
		case 15: // activation warning
			builder.setMessage(getString(R.string.warning_roaming_activation));
			builder.setPositiveButton("OK", activateDialogListener, R.drawable.solvidor_button_orange);
    		builder.setNegativeButton("Cancel", cancelDialogListener,R.drawable.solvidor_button_grey);
    		builder.setCancelable(false);
    		break;
		case 14: // no internet
			builder.setMessage(AppStrings.get("ACCOUNT_DIALOG_ROAMING_NO_INTERNET"));
			builder.setPositiveButton("OK", extendedDialogListener, R.drawable.solvidor_button_orange);
			break;
		case 7: // service extended
			// Refreshes the on-screen expiry text first, so the screen behind the dialog matches
			// the new date the dialog announces.
			updateUserMessage();
            builder.setMessage(String.format("ReachMe Roaming was successfully extended until %1$s",pref.getRoamingExpirationFormattedDate()));
			builder.setPositiveButton("OK",extendedDialogListener, R.drawable.solvidor_button_orange);
    		builder.setCancelable(false);
    		break;
		case 4: // subscription expired
			// The %d takes the stored duration. For example, 30 yields "Your 30 days ReachMe
			// Roaming subscription has expired...".
			builder.setMessage(String.format("Your %d days ReachMe Roaming subscription has expired and will be de-activated. We hope you enjoyed the service!", pref.getRoamingDurationDays()));
    		builder.setPositiveButton("OK",expiredDialogListener, R.drawable.solvidor_button_orange);
    		builder.setNegativeButton("Renew",renewDialogListener, R.drawable.solvidor_button_grey);
    		builder.setCancelable(false);
    		break;
    	case 5: // subscription about to expire
    		builder.setMessage(String.format("Your service is about to expire tomorrow. Click OK if you want to renew the service for additional %d days.", pref.getRoamingDurationDays()));
			builder.setPositiveButton("OK",renewDialogListener, R.drawable.solvidor_button_orange);
    		builder.setNegativeButton("Cancel", cancelDialogListener,R.drawable.solvidor_button_grey);
    		builder.setCancelable(false);
    		break;
    	case 1: // request failed, try again later
    		builder.setMessage("Request could not be completed at this time. Please try again later."); 
    		// setPositiveButton returns the builder, which allows setCancelable to be chained.
    		builder.setPositiveButton("OK", okDialogListener, R.drawable.solvidor_button_orange).setCancelable(false);
    		break;
    	case 2: // request failed, contact support
    		builder.setMessage("Request could not be completed. Please contact support."); 
    		builder.setPositiveButton("OK", okDialogListener, R.drawable.solvidor_button_orange).setCancelable(false);
    		break;
    	case 13: // airplane mode must be turned off
    		builder.setMessage("Please turn off airplane mode to activate the service");
    		builder.setPositiveButton("OK", null, R.drawable.solvidor_button_orange);
        	break;
    	case 8: // data charges notice
    		builder.setMessage("You can also use 3G/4G. However, data charges from your carrier may apply.");
    		builder.setPositiveButton("OK", cancelDialogListener, R.drawable.solvidor_button_orange);
    		break;
    	case 9: // no SIM
    	    builder.setMessage(AppStrings.get("ACCOUNT_DIALOG_ROAMING_NO_SIM_MESSAGE")); 
    	    builder.setCenterButton(AppStrings.get("ACCOUNT_DIALOG_ROAMING_NO_SIM_BUTTON_POSITIVE"), null, R.drawable.solvidor_button_orange);
	        break;
    	case 10: // airplane mode without Wi-Fi
    	    builder.setMessage(AppStrings.get("ACCOUNT_DIALOG_ROAMING_AIRPLANE_NO_WIFI_MESSAGE")); 
    	    builder.setCenterButton(AppStrings.get("ACCOUNT_DIALOG_ROAMING_NO_SIM_BUTTON_POSITIVE"), null, R.drawable.solvidor_button_orange); 
            break;
    	case 11: // call forwarding in airplane mode
    	    builder.setMessage(AppStrings.get("ACCOUNT_DIALOG_ROAMING_CF_AIRPLANE_MODE"));
    	    builder.setPositiveButton("OK", extendedDialogListener, R.drawable.solvidor_button_orange);
    	    break;
    	case 12: // SIM changed
    	    builder.setMessage(AppStrings.get("ACCOUNT_DIALOG_SIM_CHANGED"));
    	    builder.setPositiveButton("OK", null, R.drawable.solvidor_button_orange);
    	    break;
    	default:
      }
    	
    	return builder;
  	}
    
    /**
     * Chooses the layout from stored state. An ongoing registration shows the active layout with
     * the forwarding check box. Without one, an expiry just detected or forwarding still ACTIVE
     * shows the deactivate layout, and anything else shows the sign-up layout.
     */
    @Override
    protected void initContent(Bundle savedInstanceState) 
    {
        Logger.getInstance().debug("RoamingServiceRegistration", "RoamingServiceRegistration::OnCreated");

        // The timer field is static and may be left over from an earlier instance, so it is
        // dropped before anything else.
        cancelRedrawTimer();
        
        pref = Pref.getInstance();
        // Opening this screen counts as having seen the promotion.
        pref.setRoamingPromotionDismissed(true);
        activationAutomatic = pref.getRoamingActivationAutomatic();
        
        // Must run before status_roam is read, because it clears the stored registration flag once
        // the expiry has passed. For example, a stored expiry of 1000 ms with the clock at 2000 ms
        // returns true and makes status_roam false.
        boolean promoUseFlow = checkRoamingExpired();
        
        boolean status_roam = pref.getRoamingServiceRegistrationStatus();
        Logger.getInstance().debug("RoamingServiceRegistration", "RoamingServiceRegistration::OnCreated, status_roam = " + status_roam);
        
        // The box may still be null from an earlier onDestroy, in which case this does nothing.
        // The active branch below sets the box again from the stored state.
        if (activationAutomatic)
        {
        	setCallFwdChecked(true);
        }
        
        //////////////////////////////////////////////////////////////
        //  Decide which activity layout to use                     //
        //////////////////////////////////////////////////////////////

        if(status_roam)     //YES:  there is an ongoing Roaming membership, let's go on CF and check the CF status
        {
            setContentView(R.layout.roaming_service_is_active);
            // The SIM check is skipped in airplane mode. Dialog 12 shows only while the stored
            // shown-flag is false, and the flag is set before the dialog appears.
            if (!DebugUtils.isAirplaneModeOn(this))
            {
	            if (isImsiChanged() && !pref.getSimChangedWasShown())
	            {
	                pref.setSimChangedWasShown(true);
	            	showDialog(12);
	            }
            }
            updateCostText();
            showLowBalanceButton();
            
            
            
            // Only the active layout is known here to have the box, so the static reference is
            // refreshed and enabled for this instance.
            callFwdCheckBox = (CheckBox) findViewById(R.id.checkBox_call_fwd);
            callFwdCheckBox.setEnabled(true);
            setupStillCanUseButton();
            updateUserMessage();
            updateInboundText();
            setupRememberText();
            
            //set check box according
            callFwdState = pref.getRoamingServiceStatus();
            
            // If no stored state is available, the box keeps the value set from
            // activationAutomatic.
            if(callFwdState != null)
            {
                setCallFwdChecked(callFwdState.equals(CallFwdState.ACTIVE));
            }
        }
        else    //NO:   there is no ongoing Roaming membership, use promotional flow 
        {
        	callFwdState = pref.getRoamingServiceStatus();
        	// Forwarding still ACTIVE without a registration, or an expiry just detected, leads to
        	// the deactivate layout so forwarding can be turned off.
        	if(callFwdState == CallFwdState.ACTIVE || promoUseFlow) //Expired, Deactive CF
        	{
        		setContentView(R.layout.roaming_service_is_deactive);
        		updateCostText();
                setupRememberText();
        	}
        	else
        	{
                setContentView(R.layout.roaming_service_registration);
                // The sign-up layout has no forwarding box, so the static reference is cleared to
                // stop later calls from touching a view that is not on this screen.
                callFwdCheckBox = null;
        	}
        }
        
        // Writes the loaded state back to Pref through updateRoamingState. It is skipped when null
        // so that a null is never stored.
        if(callFwdState != null)
        {
            updateRoamingState(status_roam, callFwdState, true);
        }
        
        // Runs last, so a dialog requested by the launching intent appears over the chosen layout.
        handleDialogExtra();
	}

    /**
     * @return true if the saved IMSI differs from the current device IMSI
     */
    private boolean isImsiChanged()
    {
        // A null stored IMSI compares unequal to the device value and so counts as a change.
        String devImsi = DeviceIdentity.getImsi(this);
        String prefImsi = pref.getImsi(this);
        return !devImsi.equals(prefImsi);
    }

    /**
     * Returns true only when a positive expiry was stored and has already passed, and in that case
     * also clears the registration flag in Pref. A stored zero or negative value means no
     * enrollment and returns false.
     */
    private boolean checkRoamingExpired()
	{
		boolean retValue = false;
		long roamingExpiration = pref.getRoamingExpirationMillis();
		if(0 < roamingExpiration)	//We had an enrollment, check expire time
		{
			if(roamingExpiration < System.currentTimeMillis()) //we are expired anyway
			{
				pref.setRoamingServiceRegistrationStatus(false);
				retValue = true;
			}
		}
		
		return retValue;
	}

    private void updateCostText()
    {
        costText = ((TextView) findViewById(R.id.textView_cost));

        String str = getString(R.string.roaming_rate, getRateText());
        costText.setText(str);
    }
    
    /**
     * Get the current rate cost as formatted for display in ReachMe Anywhere
     */
    public static String getRateText()
    {
    	// Reads the static pref, so pref must be set first; getSuffix does this. For example, a
    	// stored cost of 0.05 yields "$0.05/min", and an empty cost yields "N/A".
    	String rateText = "";
    	String rateCost = pref.getRoamingRateCost();
    	if(!StringUtils.isEmpty(rateCost))
    	{
    		rateText = "$" + rateCost + "/min";
    	}
    	else
    	{
    		rateText = "N/A";
    	}
    	
    	return rateText;
    }

    /**
     * Makes the word Wi-Fi in the remember text a tappable link handled by RememberLinkSpan.
     * LinkMovementMethod is what lets the span receive taps.
     */
    private void setupRememberText()
    {
        String inst = getString(R.string.roaming_remember_incoming);
        
        rememberText = (TextView)findViewById(R.id.textView_remember);
        
        SpannableString spanString = new SpannableString(inst);
        RememberLinkSpan clickableSpan = new RememberLinkSpan(this);
        // The resource text must contain "Wi-Fi". Otherwise indexOf returns -1 and the span range
        // would start before the text.
        int startIndex = inst.indexOf("Wi-Fi");
        spanString.setSpan(clickableSpan, startIndex, startIndex + "Wi-Fi".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rememberText.setText(spanString);
        rememberText.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
	/**
	 * Check device if it is ready to enroll for Roaming
	 */
	public static EnrollmentState getEnrollmentState(Context context)
    {
		// Starts as Enable and is only downgraded. In airplane mode, the only blocker is a missing
		// Wi-Fi connection, which gives AirplaneNoWifi, and the SIM is not examined. Outside
		// airplane mode, a GSM phone with an absent or unknown SIM state or an empty operator code
		// gives NoSim. Non-GSM phone types never report NoSim. For example, airplane mode with
		// Wi-Fi connected returns Enable.
		EnrollmentState res = EnrollmentState.Enable;
		
		if(DebugUtils.isAirplaneModeOn(context))
		{
			if(!NetworkState.isWifiConnected(context))
			{
				res = EnrollmentState.AirplaneNoWifi;
			}
		}
		else
		{	
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			boolean noSim = telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM && (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT
					|| telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN 
					|| StringUtils.isEmpty(telephonyManager.getSimOperator()));
			
			if(noSim)
			{
				res = EnrollmentState.NoSim;		
			}
		}
			
		return res;
	}
	
	/**
	 * Starts Main explicitly and finishes, rather than returning to whatever screen was below this
	 * one.
	 */
	@Override
	public void onBackPressed() 
	{
			//Always go to Main activity
		startActivity(new Intent(this,Main.class));
		finish();
	}

	@Override
	protected void onDestroy() 
	{
		// Clears the static reference so that static code stops holding or updating this destroyed
		// activity's view.
		callFwdCheckBox = null;
		super.onDestroy();
	}

	public void onClickTutorial(View view)
	{
		Uri uri = Uri.parse("http://www.youtube.com/watch?v=sBU_Py19WdA");
		startActivity(new Intent(Intent.ACTION_VIEW, uri)); 
	}
	
	public void onClickStillCanUse(View view)
	{
	    Intent intent = new Intent(this, RoamingHavingTroubles.class);
	    intent.setAction("OK");
	    startActivity(intent);
	}
	
	public void onClickLowBalance(View view)
	{
		Market.startMarket(this, null, -1);
	}
	
	public void onClickLearnMore(View view)
	{
		Intent intent = new Intent(this, RoamingLearnMore.class);
	    startActivity(intent);
	}
	
	public void onClickTurnOffCallRouting(View view)
	{
		new DisableCallFwdTask(this).execute();
	}
	
	/**
	 * Maps the device check to a dialog: Enable shows the activation warning (15), NoSim shows 9,
	 * and AirplaneNoWifi shows 10.
	 */
	public void onClickActivate(View view)
	{
		Logger.getInstance().debug("RoamingServiceRegistration", "onClickActivate");

	    EnrollmentState enrollState = getEnrollmentState(RoamingServiceRegistration.this);
        switch (enrollState)
        {
            case Enable:
            	showDialog(15);
                break;
            case NoSim:
                showDialog(9);
                break;
            case AirplaneNoWifi:
                showDialog(10);
                break;
        }
			
	}
	
	public void onClickDeactivate(View view)
	{
		Logger.getInstance().debug("RoamingServiceRegistration", "onClickDeactivate");
    	new DeactivateRoamingTask(this).execute();
	}
	
	/**
	 * The check box toggles before its click handler runs, so isChecked is the requested new
	 * state. The box is looked up again if the static reference was cleared.
	 */
	public void onClickCallFwd(View view)
	{
		EnrollmentState enrollState = getEnrollmentState(RoamingServiceRegistration.this);
		if(callFwdCheckBox == null)
		{
			callFwdCheckBox = (CheckBox) findViewById(R.id.checkBox_call_fwd);
		}
		if(enrollState == EnrollmentState.AirplaneNoWifi)
		{
			resetCallFwdCheckBox();
			showDialog(10);
		}
		else
		{
	    	callFwdCheckBox.setEnabled(false);
	    	
	    	// The box is disabled while the enable or disable task runs, so a second tap cannot
	    	// start another task in parallel.
	    	if(callFwdCheckBox.isChecked())
	    	{
	            new EnableCallFwdTask(this).execute();
	    	}
	        else 
	        {
	            new DisableCallFwdTask(this).execute();
	        }
		}
	}
	
	/**
	 * Undoes one user toggle by flipping the checked value and re-enabling the box. For example, a
	 * tap that checked the box leaves it unchecked and enabled again.
	 */
	private void resetCallFwdCheckBox()
	{
		if(callFwdCheckBox != null)
		{
			boolean checked = callFwdCheckBox.isChecked();
			callFwdCheckBox.setChecked(!checked);
			callFwdCheckBox.setEnabled(true);
		}
	}
	
	public void OnClickLearnHow(View view)
	{
		Intent intent = new Intent(this, RoamingLearnMore.class);
		intent.setAction("LEARN_HOW");
	    startActivity(intent);
	}
	
	private void showLowBalanceButton()
	{
		// The threshold comes from remote config and defaults to 2 minutes. With the default, 0 or
		// 1 minute shows the button, while -1 or 2 minutes leaves it as the layout set it. This
		// method only ever makes the button visible, never hides it.
		int roamingLowBalanceTimeThreshold = RemoteConfig.getInstance().getSettings().getInt("ROAMING_LOW_BALANCE_TIME_THRESHOLD", 2);
		Logger.getInstance().debug("RoamingServiceRegistration", "availableRoamingTime = " + availableRoamingTime + " min, TimeThreshold = " + roamingLowBalanceTimeThreshold);
		if (availableRoamingTime >=0 && availableRoamingTime < roamingLowBalanceTimeThreshold)
		{
			//Balance is less than X min, it's too low
	    	Button lowBalanceBtn = (Button)findViewById(R.id.button_low_balance);
	    	lowBalanceBtn.setVisibility(View.VISIBLE);
		}
	}

    private void updateInboundText()
    {
        TextView inboundText = (TextView) findViewById(R.id.textView_inbound);
        inboundText.setText(getString(R.string.roaming_received_inbound_calls, PhoneNumberUtils.formatNumber(AccountManager2.getInstance().getPhoneNumber())));
    }

    /**
     * The view may be absent from the current layout, in which case nothing happens. A
     * registration, or forwarding not ACTIVE, shows the expiry date. Only no registration with
     * forwarding ACTIVE shows the activate prompt, for example "Activate your 30 days service!".
     */
    private void updateUserMessage()
    {
        TextView view = (TextView) findViewById(R.id.textView_roaming_user_msg);
        if(view != null)
        {
	    	if (pref.getRoamingServiceRegistrationStatus() || callFwdState != CallFwdState.ACTIVE)
	    	{
	    		view.setText(getString(R.string.roaming_deactivate_date, 
	                       pref.getRoamingExpirationFormattedDate()));
	    	}
	    	else
	    	{
	    	    //expired
	    		int durationInDays = pref.getRoamingDurationDays();
	    		view.setText(String.format("Activate your %d days service!", durationInDays));
	    	}
        }
    }

    /**
     * The button may be absent from the current layout, hence the null check before its text and
     * visibility are set.
     */
    private void setupStillCanUseButton()
    {
        stillCanUseButton = (Button) findViewById(R.id.button_still_can_use);
        if(stillCanUseButton != null)
        {
            stillCanUseButton.setText(AppStrings.getInstance().getString("ROAMING_WAYS_TO_USE"));
            stillCanUseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels the same two action strings that enableExpirationAlarms schedules.
     */
    public static void cancelExpirationAlarms(Context context)
    {
        AlarmReceiver.cancelAlarm(context, new Intent("ACTION_COM_SOLVIDOR_ROAM_EXPIRED"));
        AlarmReceiver.cancelAlarm(context, new Intent("ACTION_COM_SOLVIDOR_ROAM_EXPIRE_IN_1_DAY"));
    }

    /**
     * Schedules two alarms, one day before expiry and one at expiry, but only while a registration
     * is stored. On a fresh registration, it also sets a true flag in Pref under each alarm's
     * action name. handleRoamingStatus calls this with false after every status update, so the
     * alarms follow the latest stored expiry.
     */
    public static void enableExpirationAlarms(Context context, boolean on_registration)
    {
    	Logger.getInstance().debug("RoamingServiceRegistration", "enableExpirationAlarms Start");
            
        pref = Pref.getInstance();
        if (!pref.getRoamingServiceRegistrationStatus()) 
        {
        	Logger.getInstance().debug("RoamingServiceRegistration", "enableExpirationAlarms Not registered");
        }
        else
        {
	        if (on_registration)
	        {
	        	Logger.getInstance().debug("RoamingServiceRegistration", "enableExpirationAlarms On Registration");
	        	pref.putBooleanByKey("ACTION_COM_SOLVIDOR_ROAM_EXPIRE_IN_1_DAY", true);
	        	pref.putBooleanByKey("ACTION_COM_SOLVIDOR_ROAM_EXPIRED", true);
	        }
	        // For example, an expiry of 1,000,000,000 ms puts the day-before alarm at
	        // 1,000,000,000 minus 86,400,000, which is 913,600,000 ms.
	        long expirationInMillis = pref.getRoamingExpirationMillis();
	        
	        // One alarm a day before expiration, one at expiration
	        AlarmReceiver.setAlarm(context, new Intent("ACTION_COM_SOLVIDOR_ROAM_EXPIRE_IN_1_DAY"), expirationInMillis - android.text.format.DateUtils.DAY_IN_MILLIS);
	        AlarmReceiver.setAlarm(context, new Intent("ACTION_COM_SOLVIDOR_ROAM_EXPIRED"), expirationInMillis);
        }
    }

	/**
	 * Copies registrationData into Pref and derives the expiry. DateUtils.getExpirationCalendar
	 * turns the start second and duration into a calendar, from which both the display date and
	 * the millis are stored. checkRoamingExpired and the alarms use those millis. Both pref and
	 * registrationData must be set before calling.
	 */
	static void saveRoamingRegistrationData()
	{
		expirationCalendar = DateUtils.getExpirationCalendar(registrationData.startSecond, registrationData.durationDays);
		pref.setRoamingAccessNumber(registrationData.accessNumber);
		pref.setRoamingDurationDays(registrationData.durationDays);
		pref.setRoamingGracePeriodDays(registrationData.gracePeriodDays);
		pref.setRoamingStartSecond(registrationData.startSecond);
		pref.setRoamingActivationAutomatic(registrationData.activationAutomatic);
		pref.setRoamingExpirationFormattedDate(DateUtils.formatDate(expirationCalendar));
		pref.setRoamingExpirationMillis(expirationCalendar.getTimeInMillis());
		pref.setRoamingActivationDialingString(registrationData.activationDialingString);
		pref.setRoamingDeactivationDialingString(registrationData.deactivationDialingString);
		pref.setRoamingCallbackTestNumbers(registrationData.callbackTestNumbers);
	}
	
    /**
     * Stores both values in the static fields but persists only the forwarding state to Pref,
     * which initContent and handleRoamingStatus read back.
     */
    void updateRoamingState(boolean curRoamingState, CallFwdState curCfState, boolean updateActivity)
	{	
    	roamingState = curRoamingState;
    	callFwdState = curCfState;
		
    	pref.setRoamingServiceStatus(callFwdState);
		
		Logger.getInstance().debug("RoamingServiceRegistration", "curRoamingState = " + roamingState + ", curCfState = " + callFwdState	);
	}
	
	/**
	 * Places a tel: ACTION_CALL for the given string. If exactly one installed handler of
	 * ACTION_CALL also appears in the remote-config list NATIVE_DIALER_PACKAGE_LIST
	 * (semicolon-separated), the intent is pinned to that package. With zero or several matches it
	 * goes out unpinned, and the system resolves it. For example, the config "a.dialer;b.dialer"
	 * with handlers {a.dialer, c.app} leaves {a.dialer}, so the call targets a.dialer.
	 */
	void makeNativeCallForwarding(String number) 
	{
        PackageManager packageManager = this.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        testIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, 0);
        
        String keyName = "NATIVE_DIALER_PACKAGE_LIST";
        String packageList = RemoteConfig.getInstance().getSettings().getString(keyName, "");
        
        // An empty config splits into one empty entry, which matches no package name, so the
        // intent stays unpinned.
        String[] knownDialers = packageList.split(";");
        
        Set<String> listeningPackages = new HashSet<>();
        
        // Both sides are lowercased with a fixed locale and trimmed, so the retainAll comparison
        // ignores case and surrounding spaces.
        for(ResolveInfo ri : list)
        {
        	listeningPackages.add(ri.activityInfo.packageName.toLowerCase(Locale.US).trim());
        }
        
        List<String> knownNativeDialersListeningToACTION_CALL = new ArrayList<>();
        
        for(int i = 0; i < knownDialers.length; i++)
        {
        	knownNativeDialersListeningToACTION_CALL.add(knownDialers[i].toLowerCase(Locale.US).trim());
        }
        
        if(!knownNativeDialersListeningToACTION_CALL.isEmpty() && !listeningPackages.isEmpty())
        {
        	Logger.getInstance().debug("RoamingServiceRegistration", "makeNativeCallForwarding all package listening to ACTION_CALL found on this device: " + listeningPackages.toString());
        	Logger.getInstance().debug("RoamingServiceRegistration", "makeNativeCallForwarding all known native dialer packages: " + knownNativeDialersListeningToACTION_CALL.toString());
        	
        	listeningPackages.retainAll(knownNativeDialersListeningToACTION_CALL);
        	
        	Logger.getInstance().debug("RoamingServiceRegistration", "makeNativeCallForwarding known dialer packages listening to ACTION_CAL on this device: " + listeningPackages.toString());
        	
        	// Pinning happens only when the intersection holds exactly one package.
        	if(listeningPackages.size() == 1)
        	{
        		String nativeDialer = listeningPackages.iterator().next();
	        	testIntent.setPackage(nativeDialer);
	        	Logger.getInstance().debug("RoamingServiceRegistration", "makeNativeCallForwarding sending intent ACTION_CALL to package " + nativeDialer + " only.");
        	}
        	else
        	{
        		Logger.getInstance().debug("RoamingServiceRegistration", "makeNativeCallForwarding There wasn't only one known native dialer. Sending to all packages listening to ACTION_CALL");
        	}
        }
        
        Logger.getInstance().debug("RoamingServiceRegistration", "makeNativeCallForwarding making native call");
        startActivity(testIntent);
	}
	
	/**
	 * When activation is manual and airplane mode is on, it reverts the toggle, finishes any
	 * activity started with request code 1, and shows dialog 11. Otherwise it marks forwarding
	 * ACTIVE, dials the activation string when activation is manual, refreshes both roaming
	 * contacts, and restarts the screen.
	 */
	void applyCallForwarding(boolean flag) 
	{	
		Logger.getInstance().debug("RoamingServiceRegistration", "callfwdApply");
		
		// This guard uses the value cached at screen creation, while the dial check below reads
		// Pref again.
		if (!activationAutomatic && DebugUtils.isAirplaneModeOn(this))
		{
			resetCallFwdCheckBox();
			finishActivity(1);
			showDialog(11);
		}
		else
		{
            updateRoamingState(true, CallFwdState.ACTIVE, false);
			if (!pref.getRoamingActivationAutomatic()) {
			        Logger.getInstance().debug("RoamingServiceRegistration", "Applying CF..." + pref.getRoamingActivationDialingString());
			        makeNativeCallForwarding(pref.getRoamingActivationDialingString());
			}
	        createRoamingContact(this);
	        createRoamingTestCallContact(this);
	        redrawActivity();
		}
	}
	
	/**
	 * Mirrors applyCallForwarding using the deactivation string. Forwarding is set INACTIVE, and
	 * flag becomes the stored registration state.
	 */
	void stopCallForwarding(boolean flag) 
	{		
		Logger.getInstance().debug("RoamingServiceRegistration", "callfwdStop");
		
		if (!activationAutomatic && DebugUtils.isAirplaneModeOn(this))
		{
			resetCallFwdCheckBox();
			finishActivity(1);
			showDialog(11);
		}
		else
		{
			updateRoamingState(flag, CallFwdState.INACTIVE, false);
			if (!pref.getRoamingActivationAutomatic()) {
		        Logger.getInstance().debug("RoamingServiceRegistration", "Stopping CF..." + pref.getRoamingDeactivationDialingString());
		        makeNativeCallForwarding(pref.getRoamingDeactivationDialingString());
			}
			createRoamingContact(this);
	        createRoamingTestCallContact(this);
	        redrawActivity();
		}
	}

	/**
	 * An id of zero or below, including the -1 default when the extra is absent, shows no dialog.
	 */
	private void handleDialogExtra() 
	{
	    Intent intent = getIntent();
        int dialogId = intent.getIntExtra("EXTRA_KEY_DIALOD_ID", -1);
        if(dialogId > 0)
        {
        	showDialog(dialogId);
        }
    }
	
	/**
	 * Adds an entry for each non-empty deactivation or activation string, then creates or updates
	 * the contact under the saved lookup key. The returned key is stored so that the next call
	 * updates the same contact. When both strings are empty the contact is left alone. Both
	 * strings must be non-null, because equals is called on them.
	 */
	private void createRoamingContact(Context context)
    {
	    Logger.getInstance().debug("RoamingServiceRegistration", "createUpdateRoamingContact");
        LocalizedStrings as = AppStrings.getInstance();
        String name = as.getString("ROAMING_CONTACT_NAME");
        String company = as.getString("ROAMING_CONTACT_COMPANY");
        
        HashSet<ContactEntry2> contactEntrySet = new HashSet<>();
        
        String deactiveNumber = pref.getRoamingDeactivationDialingString();
        String activeNumber = pref.getRoamingActivationDialingString();
        
        if(!deactiveNumber.equals(""))
        {
        	ContactEntry2 entry = new ContactEntry2(deactiveNumber, as.getString("ROAMING_CONTACT_DEACTIVATE_HEADER"));
        	contactEntrySet.add(entry);
        }
        
        if(!activeNumber.equals(""))
        {
        	contactEntrySet.add(new ContactEntry2(activeNumber, as.getString("ROAMING_CONTACT_ACTIVATE_HEADER")));
        }
        
        if(contactEntrySet.size() > 0)
        {
            String key = ContactManager.createOrUpdateContact(context, pref.getRoamingContactLookupKey(), name, company, contactEntrySet);
            pref.setRoamingContactLookupKey(key);
        }
    }
	
	/**
	 * Static so that handleRoamingStatus can refresh it without an activity. For example, a stored
	 * value of ["123","456"] gives two entries under the same header.
	 */
	private static void createRoamingTestCallContact(Context context)
	{
	    Logger.getInstance().debug("RoamingServiceRegistration", "createUpdateRoamingTestCallContact");
        LocalizedStrings as = AppStrings.getInstance();
        String name = as.getString("ROAMING_CONTACT_CALLBACK_TEST_CALL_NAME");
        String company = as.getString("ROAMING_CONTACT_COMPANY");
        HashSet<ContactEntry2> contactEntrySet = new HashSet<>();
        
        String header = as.getString("ROAMING_CONTACT_CALLBACK_TEST_CALL_HEADER");
        try 
        {
			// An unparsable stored value is logged and yields no entries, and an empty set leaves
			// the existing contact untouched.
			JSONArray array = new JSONArray(Pref.getInstance().getRoamingCallbackTestNumbers());
			for(int i=0; i < array.length(); i++)
			{
				contactEntrySet.add(new ContactEntry2(array.getString(i), header));
			}
		} 
        catch (JSONException e)
        {
        	Logger.getInstance().error("RoamingServiceRegistration", "createUpdateRoamingTestCallContact exception :" + DebugUtils.getStackTraceString(e));
		}
        
        if(contactEntrySet.size() > 0)
        {
            String key = ContactManager.createOrUpdateContact(context, Pref.getInstance().getRoamingTestCallContactLookupKey(), name, company, contactEntrySet);
            Pref.getInstance().setRoamingTestCallContactLookupKey(key);
        }
    }

    /**
     * Cancels and clears the static timer so a new one can be created; it does nothing when no
     * timer exists.
     */
    public void cancelRedrawTimer()
    {
    	Logger.getInstance().debug("RoamingServiceRegistration", "cancelRedrawTimer");
        if (redrawTimer != null)
    	{
            Logger.getInstance().debug("RoamingServiceRegistration", "cancelRedrawTimer cfTimer is not null");
    		redrawTimer.cancel();
    		redrawTimer = null;
    	}
    }
    
    /**
     * Handles the roaming status received from the server and stores it.
     * @param result the roaming registration result
     */
    static synchronized void handleRoamingStatus(Context context, RoamingRegistrationResult result) 
	{
    	// The method is synchronized on the class, so two status results are handled one at a
    	// time.
    	Logger.getInstance().info("RoamingDebug.HandleRoamingStatus");
        LocalizedStrings as = AppStrings.getInstance();
        Pref pref = Pref.getInstance();
        
        // Notifications and contact updates run only when Pref marks that a registration was made.
        // FAILURE and PENDING share a branch and notify only after the pending timer has ended.
        // SUCCESS rebuilds the roaming contact from the server strings and refreshes the test-call
        // contact, and it notifies only while activation is still PENDING.
        if(pref.getRoamingAfterRegistration())
        {
        	Logger.getInstance().info("RoamingDebug.HandleRoamingStatus getRoamingAfterRegistration == true");
        	switch (result.requestStatus)
        	{
        	case FAILURE:
        	case PENDING:
        		if(pref.getRoamingPendingTimerEnded())
        		{
	        		TTCNotificationService.notifyRoamExpiry(context, as.getString("ROAMING_PENDING_NOTIFICATION_TICKER"),
	        				as.getString("ROAMING_PENDING_NOTIFICATION_TITLE"),
	        				as.getString("ROAMING_PENDING_NOTIFICATION_BODY_MANUAL"),
	        				"ACTION_COM_SOLVIDOR_ROAM_EXPIRED");
        		}
        		break;
        	case SUCCESS:
        		String name = as.getString("ROAMING_CONTACT_NAME");
		        String company = as.getString("ROAMING_CONTACT_COMPANY");      
		        HashSet<ContactEntry2> contactEntrySet = new HashSet<>();
		        
        		if(!result.deactivationDialingString.equals(""))
		        {
		        	ContactEntry2 entry = new ContactEntry2(result.deactivationDialingString, as.getString("ROAMING_CONTACT_DEACTIVATE_HEADER"));
		        	contactEntrySet.add(entry);
		        }
		        
		        if(!result.activationDialingString.equals(""))
		        {
		        	contactEntrySet.add(new ContactEntry2(result.activationDialingString, as.getString("ROAMING_CONTACT_ACTIVATE_HEADER")));
		        }
		        
		        if(contactEntrySet.size() > 0)
		        {
		            String key = ContactManager.createOrUpdateContact(context, pref.getRoamingContactLookupKey(), name, company, contactEntrySet);
		            pref.setRoamingContactLookupKey(key);
		        }
		       
		        // An empty value from the server keeps the previously stored test numbers.
		        if (!result.callbackTestNumbers.isEmpty())
		        {
		        	pref.setRoamingCallbackTestNumbers(result.callbackTestNumbers);
		        }
		        createRoamingTestCallContact(context);
		        
        		//  Notify the user that the activation is still pending
        		if (pref.getRoamingActivationProcessStatus() == PendingState.PENDING)
        		{
        			// The automatic or manual body text is chosen from the server result, not from
        			// the stored setting.
        			if (result.activationAutomatic)
        			{
	        		    TTCNotificationService.notifyRoamExpiry(context, as.getString("ROAMING_PENDING_NOTIFICATION_TICKER"), 
	        		    		as.getString("ROAMING_PENDING_NOTIFICATION_TITLE"), 
	        		    		as.getString("ROAMING_PENDING_NOTIFICATION_BODY_AUTOMATIC"), 
	        		    		"ACTION_COM_SOLVIDOR_ROAM_EXPIRED");
        			}
        			else
        			{
        				TTCNotificationService.notifyRoamExpiry(context, as.getString("ROAMING_PENDING_NOTIFICATION_TICKER"), 
	        				as.getString("ROAMING_PENDING_NOTIFICATION_TITLE"),
	        				as.getString("ROAMING_PENDING_NOTIFICATION_BODY_MANUAL"),
	        				"ACTION_COM_SOLVIDOR_ROAM_EXPIRED");
        			}
        		}
        		break;
        	}
        }
        
        // Any enrollment status other than ROAMING_ENROLLMENT_ALLOWED cancels the enroller.
        switch (result.enrollmentStatus)
        {
            case ROAMING_ENROLLMENT_ALLOWED:
            	Logger.getInstance().info("RoamingDebug.HandleRoamingStatus ROAMING_ENROLLMENT_ALLOWED");
		        RoamingEnroller.schedule(context);
		        break;
            default:
            	Logger.getInstance().info("RoamingDebug.HandleRoamingStatus not ROAMING_ENROLLMENT_ALLOWED");
		        RoamingEnroller.cancel();
		        break;
		}

        // The branches above run before this save, so they use the contact lookup keys already
        // stored. The checks below read Pref after the save.
        pref.saveRoamingRegistration(result);

        //Resend call forwarding when it should be active but is not on
        if (Pref.getInstance().getRoamingServiceStatus() == CallFwdState.ACTIVE && 
        		!Pref.getInstance().getRoamingActivationAutomatic() && 
        		!Pref.getInstance().getCallForwardingIsOn())
        {
        	// A resend happens only when forwarding should be ACTIVE, activation is manual, and
        	// Pref reports forwarding as not on.
        	new RoamingResendTask(context, ArsRequestType.Sync).execute();
        }
        
        // Re-arms the expiry alarms from the stored expiry, broadcasts
        // ACTION_ROAMING_STATUS_CHANGED to listeners, and rebuilds the More menu entry.
        enableExpirationAlarms(context, false);
        context.sendBroadcast(new Intent("ACTION_ROAMING_STATUS_CHANGED"));
        updateRoamingSettingsOption(context);
    	Logger.getInstance().info("RoamingDebug.HandleRoamingStatus Ended");
		
	}
	/**
	 * Removes both possible roaming entries first, so a repeated call does not add a duplicate.
	 * The allowed, allowed-without-balance and requested statuses add the entry titled
	 * ACCOUNT_BUTTON_ROAMING. Need-to-be-requested adds the sign-up entry. Any other status adds
	 * nothing. Either entry opens this screen and shows the enabled icon while a registration is
	 * active.
	 */
	public static void updateRoamingSettingsOption(Context context)
	{
		Logger.getInstance().info("RoamingDebug.updateRoamingSettingsOption");
		MoreMenu.getInstance().removeItem(AppStrings.get("ACCOUNT_BUTTON_ROAMING_SIGN_UP"));
		MoreMenu.getInstance().removeItem(AppStrings.get("ACCOUNT_BUTTON_ROAMING"));
		
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Devices whose phone type is NONE get no roaming entry at all.
        boolean supportRoaming = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        if(!supportRoaming)
        {
        	Logger.getInstance().info("updateRoamingSettingsOption : " + "TelephonyManager.PHONE_TYPE_NONE");
        }
        else
		{
			
			Logger.getInstance().info("updateRoamingSettingsOption : " + Pref.getInstance().getRoamingEnrollmentStatus());
			MoreMenuClickHandler handler = new MoreMenuClickHandler();
			MoreMenuItem roamingMenuItem;
			int icon;
			String title;
			switch (Pref.getInstance().getRoamingEnrollmentStatus())
			{
				case ROAMING_ENROLLMENT_ALLOWED_NO_BALANCE:
				case ROAMING_ENROLLMENT_REQUESTED:
				case ROAMING_ENROLLMENT_ALLOWED:
					icon = R.drawable.ic_more_solvidor_anywhere;
					title = AppStrings.get("ACCOUNT_BUTTON_ROAMING");
					
					if (Pref.getInstance().getRoamingServiceRegistrationStatus())
					{
						icon = R.drawable.ic_more_solvidor_anywhere_enabled;
					}
					
					roamingMenuItem = new MoreMenuItem(title, icon, 1000, RoamingServiceRegistration.class, handler);
					MoreMenu.getInstance().addItem(roamingMenuItem);
					break;
				case ROAMING_ENROLLMENT_NEED_TO_BE_REQUESTED:
					icon = R.drawable.ic_more_solvidor_anywhere;
					title = AppStrings.get("ACCOUNT_BUTTON_ROAMING_SIGN_UP");
					
					if (Pref.getInstance().getRoamingServiceRegistrationStatus())
					{
						icon = R.drawable.ic_more_solvidor_anywhere_enabled;
					}
					
					roamingMenuItem = new MoreMenuItem(title, icon, 1000, RoamingServiceRegistration.class, handler);
					MoreMenu.getInstance().addItem(roamingMenuItem);
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Replays a redraw that was deferred while the app was in the background.
	 */
	@Override
	protected void onStart()
	{
	    super.onStart();
	    
	    if(redrawIntent != null)
	    {
	        redrawIfNeeded();
	    }
	}
	
    /**
     * Restarts this screen to show the new state: a fresh instance is started with NEW_TASK and
     * this one is finished. If the app is in the background, the intent is held until onStart.
     */
    final void redrawActivity()
    {
        Logger.getInstance().debug("RoamingServiceRegistration", "redrawActivity");
        redrawIntent = new Intent(this.getBaseContext(), RoamingServiceRegistration.class);
    	redrawIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	
    	redrawIfNeeded();
    }
    
    /**
     * Clears the intent after starting it, so a later onStart does not start the screen twice.
     */
    private void redrawIfNeeded()
    {
        if(!AppTracker.getInstance().isInBackground)
    	{
    		this.startActivity(redrawIntent);
    		redrawIntent = null;
    		this.finish();
    	}
    }

	/**
	 * Sends this device's roaming registration to the server in the background and handles the
	 * status it answers. A null request is built from the device's SIM.
	 */
	public static void register(Context context, RoamingRequest request)
	{
		requestRoaming(context, request != null ? request : new RoamingRequest(DeviceIdentity.getImsi(context)));
	}

	/**
	 * The rate appended to the balance dialogs' messages, e.g. " ($0.05/min)".
	 */
	public static String getSuffix()
	{
		// Sets the static pref first, because getRateText reads it and no screen may have set it
		// yet.
		pref = Pref.getInstance();
		return " (" + getRateText() + ")";
	}

	public static void refreshRoamingAccount(Context context) 
	{
		Pref pref = Pref.getInstance();
		AccountManager2 accountManager = AccountManager2.getInstance();
		
		new RefreshRoamingTask(accountManager, pref).execute();
	}
	
	/**
	 * Starts the task and returns true at once, so the return value does not report whether the
	 * request succeeded.
	 */
	public static boolean requestRoaming(Context context, RoamingRequest request)
	{
	    new RequestRoamingTask(context, request).execute();
	    return true;
	}
	
	/**
     * Performs the roaming enrollment action in the background according to the given parameters
     */
	public void enrollRoaming(RoamingAction action, String imei, boolean reportType, String debug)
	{	
	    new EnrollRoamingTask(this, action, imei, reportType, debug).execute();
	}
	 
	/**
	 * Reads the saved client reports as a JSON array and returns each element's string form. A
	 * value that fails to parse is logged and gives an empty list, and the method never returns
	 * null.
	 */
	static ArrayList<String> getStringArray() 
	{
	    synchronized (stringArrayLock)
	    {
	    	ArrayList<String> stringArray = new ArrayList<>();
	    	String strArray = Pref.getInstance().getRoamingSavedClientReports();
	             
	        try 
	        {
	            JSONArray jArray = new JSONArray(strArray);
	            for (int i=0 ; i < jArray.length() ; i++) 
	            {
	                stringArray.add(jArray.get(i).toString());
	            }
	        } 
	        catch (JSONException e)
	        {
	        	Logger.getInstance().warn("Exception in PrefStringArray.getStringArray() " + e.getMessage());
	        }
	         
	        return stringArray;
	    }
	}

	/**
	 * Writes the list back as a JSON array string; a null list is saved as "[]".
	 */
	private static void setStringArray(ArrayList<String> stringArrayToSave) 
	{
	    synchronized (stringArrayLock)
	    {
			JSONStringer prefArrayAsJSON = new JSONStringer();
	        try 
	        {
	            prefArrayAsJSON.array();	
	            if(stringArrayToSave != null)
	            {
		            for (String stringToAddToJsonArray : stringArrayToSave) 
		            {
		                prefArrayAsJSON.value(stringToAddToJsonArray);
		            }
	            }
	            prefArrayAsJSON.endArray();
	        } 
	        catch (JSONException e)
	        {
	            // When building the JSON fails, "[]" is saved in place of the current list, so an
	            // unreadable value is never stored.
	            Logger.getInstance().warn("Exception in PrefStringArray.setStringArray() " + e.getMessage());
	            //Reset the list so that a problematic array is not saved.
	            Pref.getInstance().setRoamingSavedClientReports("[]");
	            return;
	        }
	        
	        Pref.getInstance().setRoamingSavedClientReports(prefArrayAsJSON.toString());
	    }
	}
	
	/**
	 * Static so that code without the activity can sync the box. It does nothing when no box is on
	 * screen.
	 */
	public static void setCallFwdChecked(boolean checked)
	{
	    if(callFwdCheckBox != null)
	    {
	        callFwdCheckBox.setChecked(checked);
	    }
	}
}
