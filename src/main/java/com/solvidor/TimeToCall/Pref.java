/*
 * Persists the app's settings and cached state as typed values in the application's default
 * SharedPreferences, behind one process-wide instance. init must run once with the Application
 * before getInstance returns anything but null. Construction also records the current app version
 * and raises an upgrade flag when that version changed. Each setter opens its own editor and calls
 * apply, so later reads see the value at once while the disk write happens in the background. Most
 * members are plain getter and setter pairs, but saveRoamingRegistration, saveRoamingLastOperation
 * and saveResendCallForward write groups of related keys together and derive some of them.
 */
package com.solvidor.TimeToCall;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solvidor.TimeToCall.ARS.model.CallFwdState;
import com.solvidor.TimeToCall.ARS.model.PendingState;
import com.solvidor.TimeToCall.ARS.model.RoamingEnrollmentStatus;
import com.solvidor.TimeToCall.ARS.model.RoamingRegistrationResult;
import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.DateUtils;
import com.solvidor.infrastructure.util.DeviceIdentity;
import com.solvidor.infrastructure.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class Pref
{
	/**
	 * The string values, not the constant names, are what is stored on the device. Changing a
	 * value means existing installs no longer find their setting, and the getter falls back to its
	 * default.
	 */
	private static final String ALLOW_ALL_CONTACTS = "allowAllContacts";
	private static final String ALLOW_NOTIFICATIONS = "allowNotifications";
	private static final String ALLOW_SERVICE_NOTIFICATIONS = "allowNotificationsService";	
	private static final String ALLOW_BOOT_LOAD = "allowBootLoad";

	private static final String PREFKEY_TESTING_SERVER_URL = "PREFKEY_TESTING_SERVER_URL";
	
	private static final String TOS_ACCEPTED = "tosAccepted";
	private static final String TOS_VERSION = "tosVersion";
	private static final String TOS_LANGUAGE = "tosLanguage";
	private static final String INVITE_HELP_SHOWN = "inviteHelpShown";
	/**
	 * Holds the app version name seen on the previous start; checkVersionUpgrade compares the
	 * running version against it.
	 */
	private static final String VERSION = "version";
	private static final String TIP_SHOWN = "tipShown";
	private static final String IMSI = "imsi";

	// Notifications
	private static final String PREFKEY_IS_NOTIFICATION_ON_BACKGROUD_ENABLED = "PREFKEY_IS_NOTIFICATION_ON_BACKGROUD_ENABLED";

	// Device Screen
	private static final String PREFKEY_DEVICE_SCREEN_WIDTH = "PREFKEY_DEVICE_SCREEN_WIDTH";
	private static final String PREFKEY_DEVICE_SCREEN_HEIGHT = "PREFKEY_DEVICE_SCREEN_HEIGHT";
	
	private static final String PREFKEY_LAST_UNKNOWN_NOTIFICATION_DATE = "PREFKEY_LAST_UNKNOWN_NOTIFICATION_DATE";
	private static final String PREFKEY_UPGRADE_SCREEN_LAST_SEEN = "PREFKEY_UPGRADE_SCREEN_LAST_SEEN";
	private static final String PREFKEY_GCM_REGISTRATION_ID = "PREFKEY_GCM_REGISTRATION_ID";
	private static final String PREFKEY_GCM_REGISTRATION_ID_PASSED_TO_SERVER = "PREFKEY_GCM_REGISTRATION_ID_PASSED_TO_SERVER";

	private static final String PREFKEY_KEYPAD_TONES_ENABLED = "PREFKEY_KEYPAD_TONES_ENABLED";
	 
	// reporting
	private static final String SURVEY_ON = "surveyOn";
	
	private static final String VOXIP_SHOW_DEV_MGMT = "voxip_dev_mode";
	private static final String AUTO_FULL_SCREEN = "auto_full_screen";
	private static final String PLAY_VIDEO_FROM_FILE = "play_video_from_file_mode";
	private static final String PLAY_AUDIO_FROM_FILE = "play_audio_from_file_mode";
	private static final String RECORD_VIDEO_TO_FILE = "record_video_to_file_mode";
	private static final String RECORD_AUDIO_TO_FILE = "record_audio_to_file_mode";

	// Roaming Service
	private static final String PREFKEY_ROAMING_SERVICE_REGISTRATION_STATUS = "PREFKEY_ROAMING_SERVICE_REGISTRATION_STATUS";
	private static final String PREFKEY_ROAMING_SERVICE_DURATION_DAYS = "PREFKEY_ROAMING_SERVICE_DURATION_DAYS";
	private static final String PREFKEY_ROAMING_SERVICE_EXPIRATION_FORMATED_DATE = "PREFKEY_ROAMING_SERVICE_EXPIRATION_FORMATED_DATE";
	private static final String PREFKEY_ROAMING_SERVICE_EXPIRATION_MILLIS = "PREFKEY_ROAMING_SERVICE_EXPIRATION_MILLIS";
	private static final String PREFKEY_ROAMING_SERVICE_ACCESS_NUMBER = "PREFKEY_ROAMING_SERVICE_ACCESS_NUMBER";
	private static final String PREFKEY_ROAMING_SERVICE_STATUS = "PREFKEY_ROAMING_SERVICE_STATUS";
	private static final String PREFKEY_ROAMING_SERVICE_OVERRIDE_STATUS = "PREFKEY_ROAMING_SERVICE_OVERRIDE_STATUS";
	private static final String PREFKEY_CF_FAILED = "PREFKEY_CF_FAILED";
	private static final String PREFKEY_ROAMING_SERVICE_ACTIVATION_PROCESS_STATUS = "PREFKEY_ROAMING_SERVICE_ACTIVATION_PROCESS_STATUS";
	private static final String PREFKEY_ROAMING_SERVICE_ACTIVATION_DIALING_STRING = "PREFKEY_ROAMING_SERVICE_ACTIVATION_DIALING_STRING";
	private static final String PREFKEY_ROAMING_SERVICE_DEACTIVATION_DIALING_STRING = "PREFKEY_ROAMING_SERVICE_DEACTIVATION_DIALING_STRING";
	private static final String PREFKEY_ROAMING_SERVICE_ACTIVATION_AUTOMATIC = "PREFKEY_ROAMING_SERVICE_ACTIVATION_AUTOMATIC";
	private static final String PREFKEY_ROAMING_SERVICE_GRACE_PERIOD_DAYS= "PREFKEY_ROAMING_SERVICE_GRACE_PERIOD_DAYS";
	private static final String PREFKEY_ROAMING_PENDING_TIMER_ENDED = "PREFKEY_ROAMING_PENDING_TIMER_ENDED";
	private static final String PREFKEY_ROAMING_SERVICE_START_SECOND = "PREFKEY_ROAMING_SERVICE_START_SECOND";
	private static final String PREFKEY_ROAMING_SERVICE_CALLBACK_TEST_NUMBERS_STRING = "PREFKEY_ROAMING_SERVICE_CALLBACK_TEST_NUMBERS_STRING";
	private static final String PREFKEY_ROAMING_PROMOTION_DUE_DATE = "PREFKEY_ROAMING_PROMOTION_DUE_DATE";
	
	// Roaming Call Back
	private static final String PREFKEY_ROAMING_AFTER_REGISTRAION = "PREFKEY_ROAMING_AFTER_REGISTRAION";

	// Roaming Service Wifi Automation
	private static final String PREFKEY_ROAMING_WIFI_AUTOMATION = "PREFKEY_ROAMING_WIFI_AUTOMATION";
	
	// CallId
	private static final String PREFKEY_CALL_ID = "PREFKEY_CALL_ID";

	// Network Service
	private static final String PREFKEY_NETWORK_SERVICE_LAST_STATE = "PREFKEY_NETWORK_SERVICE_LAST_STATE";

	// SIM changed
	private static final String PREFKEY_SIM_CHANGED_WAS_SHOWN ="PREFKEY_SIM_CHANGED_WAS_SHOWN";
	
	// Rate Reminder
	private static final String PREFKEY_RATE_REMINDER_DISMISSED = "PREFKEY_RATE_REMINDER_DISMISSED";
	private static final String PREFKEY_RATE_LAST_CALL_GOOD_QUALITY = "PREFKEY_RATE_LAST_CALL_GOOD_QUALITY";
	private static final String PREFKEY_RATE_REMINDER_LATER = "PREFKEY_RATE_REMINDER_LATER";
	private static final String PREFKEY_RATE_REMINDER_FIRST_DATE = "PREFKEY_RATE_REMINDER_FIRST_DATE";
	private static final String PREFKEY_INVITE_REMINDER_FIRST_DATE = "PREFKEY_INVITE_REMINDER_FIRST_DATE";
	private static final String SRL = "srl";
	private static final String PREFKEY_IS_ACCOUNT_CREATED = "PREFKEY_IS_ACCOUNT_CREATED";  

	private static final String PREFKEY_ROAMING_ENROLLMENT_STATUS = "PREFKEY_ROAMING_ENROLLMENT_STATUS";
	
	private static final String PREFKEY_ROAMING_LAST_OPERATION_TIMESTAMP = "PREFKEY_ROAMING_LAST_OPERATION_TIMESTAMP";
	private static final String PREFKEY_ROAMING_LAST_OPERATION_TRANSACTION_ID = "PREFKEY_ROAMING_LAST_OPERATION_TRANSACTION_ID";
	private static final String PREFKEY_ROAMING_LAST_OPERATION_IS_ACTIVATION = "PREFKEY_ROAMING_LAST_OPERATION_IS_ACTIVATION";
	private static final String PREFKEY_ROAMING_LAST_OPERATION_DUE_TO_REGISTRATION = "PREFKEY_ROAMING_LAST_OPERATION_DUE_TO_REGISTRATION";
	
	private static final String PREFKEY_ROAMING_RATE_COST = "PREFKEY_ROAMING_RATE_COST";
	private static final String PREFKEY_ROAMING_CONTACT_LOOKUPKEY = "PREFKEY_ROAMING_CONTACT_LOOKUPKEY";
	private static final String PREFKEY_ROAMING_TEST_CALL_CONTACT_LOOKUPKEY = "PREFKEY_ROAMING_TEST_CALL_CONTACT_LOOKUPKEY";
	private static final String PREFKEY_ROAMING_WELCOME_BACK_DISMISSED = "PREFKEY_ROAMING_WELCOME_BACK_DISMISSED";
	private static final String PREFKEY_ROAMING_PROMOTION_DISMISSED = "PREFKEY_ROAMING_PROMOTION_DISMISSED";
	private static final String PREFKEY_ROAMING_USER_IS_ROAMING = "PREFKEY_ROAMING_USER_IS_ROAMING";
	private static final String PREFKEY_ROAMING_SAVED_CLIENT_REPORTS = "PREFKEY_ROAMING_SAVED_CLIENT_REPORTS";
	private static final String PREFKEY_ROAMING_USER_WAS_ROAMING = "PREFKEY_ROAMING_USER_WAS_ROAMING";
	private static final String PREFKEY_CALL_FORWADING_IS_ON = "PREFKEY_CALL_FORWADING_IS_ON";
	private static final String PREFKEY_SHOULD_RESEND_CALL_FORWARD_BE_UPDATE = "PREFKEY_SHOULD_RESEND_CALL_FORWARD_BE_UPDATE";
	private static final String PREFKEY_SHOULD_USE_DEACTIVAION_API_FOR_BE_UPDATE = "PREFKEY_SHOULD_USE_DEACTIVAION_API_FOR_BE_UPDATE";
	private static final String PREFKEY_RESEND_CALL_FORWARD_BE_UPDATE_TRANSACTION_ID = "PREFKEY_RESEND_CALL_FORWARD_BE_UPDATE_TRANSACTION_ID";
	private static final String PREFKEY_SHOULD_SHOW_SPLASH_SCREEN = "PREFKEY_SHOULD_SHOW_SPLASH_SCREEN";

	private static final String PREFKEY_IS_SIGN_UP = "PREFKEY_IS_SIGN_UP";

	private static final String PREFKEY_PRODUCTS_JSON_BODY = "PREFKEY_PRODUCTS_JSON_BODY";

	private static final String PREFKEY_IS_REFFERAL_ENABLE = "PREFKEY_IS_REFFERAL_ENABLE";

	private static final String PREFKEY_CONTACTS_STATE_HASH = "PREFKEY_CONTACTS_STATE_HASH";
	private static final String PREFKEY_ALLOW_PLAN = "PREFKEY_ALLOW_PLAN";
	
    private static final String PREFKEY_CONNECTION_SETTING_ENABLED = "PREFKEY_CONNECTION_SETTING_ENABLED";

	private static final String PREFKEY_KEYBOARD_HEIGHT = "PREFKEY_KEYBOARD_HEIGHT";

	private static final String PREFKEY_SHOW_HD_MESSAGE = "PREFKEY_SHOW_HD_MESSAGE";
	private static final String PREFKEY_SHOW_3GP_MESSAGE = "PREFKEY_SHOW_3GP_MESSAGE";
	/**
	 * Set to true only by checkVersionUpgrade, and set back to false only by clearUpgrade or by
	 * the clear in resetPreferences.
	 */
	private static final String PREFKEY_UPGRADE = "PREFKEY_UPGRADE";
	
	private static final String PREFKEY_TOUR_VALUES_RECEIVED = "PREFKEY_TOUR_VALUES_RECEIVED";
	private static final String PREFKEY_VIDEO_DCC_TOUR_SCREEN_INFO = "PREFKEY_VIDEO_DCC_TOUR_SCREEN_INFO";
	private static final String PREFKEY_VIDEO_NO_DCC_TOUR_SCREEN_INFO = "PREFKEY_VIDEO_NO_DCC_TOUR_SCREEN_INFO";
	private static final String PREFKEY_DCC_TOUR_SCREEN_INFO = "PREFKEY_DCC_TOUR_SCREEN_INFO";
	private static final String PREFKEY_NO_DCC_TOUR_SCREEN_INFO = "PREFKEY_NO_DCC_TOUR_SCREEN_INFO";
	private static final String PREFKEY_VIDEO_DCC_WHATS_NEW_INFO = "PREFKEY_VIDEO_DCC_WHATS_NEW_INFO";
	private static final String PREFKEY_VIDEO_NO_DCC_WHATS_NEW_INFO = "PREFKEY_VIDEO_NO_DCC_WHATS_NEW_INFO";
	private static final String PREFKEY_DCC_WHATS_NEW_INFO = "PREFKEY_DCC_WHATS_NEW_INFO";
	private static final String PREFKEY_NO_DCC_WHATS_NEW_INFO = "PREFKEY_NO_DCC_WHATS_NEW_INFO";
		

	/**
	 * Stays null until init runs, and getInstance returns this reference as it is, so any call
	 * made before init gets null.
	 */
	private static Pref instance = null;
	/**
	 * The single backing store shared by every accessor, assigned once in the constructor.
	 */
	private SharedPreferences prefs;
	/**
	 * The Application passed to init, kept for the resource lookup in getAppVersionName.
	 */
	private Context context;
	
	/**
	 * Creates the instance only on the first call. Later calls keep the first instance and only
	 * log a warning, so an Application passed on a later call is ignored.
	 */
	public static void init(Application appContext)
	{
		Logger.getInstance().debug("Pref:init ");
		if (instance == null)
		{
			instance = new Pref(appContext);
		} else {
			Logger.getInstance().warn("Properties already inited");
		}
	}

	public static Pref getInstance()
	{
		return instance;
	}

	/**
	 * Private, so init is the only way to build the instance. The version check runs here so the
	 * upgrade flag is already in place before any caller can read it.
	 */
	private Pref(Context appContext)
	{
		this.context = appContext;
		// This is the same store that any other code calling getDefaultSharedPreferences on this
		// context sees, so the key strings here share one namespace with those callers.
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		checkVersionUpgrade();
	}

	// Screen Width & Height
	public void setScreenWidth(int width)
	{
		prefs.edit().putInt(PREFKEY_DEVICE_SCREEN_WIDTH, width).apply();
	}

	public void setScreenHeight(int height)
	{
		prefs.edit().putInt(PREFKEY_DEVICE_SCREEN_HEIGHT, height).apply();
	}

	/**
	 * Both screen dimensions read 0 until their setters have been called, so 0 means not recorded.
	 */
	public int getScreenWidth()
	{
		return prefs.getInt(PREFKEY_DEVICE_SCREEN_WIDTH, 0);
	}

	public int getScreenHeight()
	{
		return prefs.getInt(PREFKEY_DEVICE_SCREEN_HEIGHT, 0);
	}

	/************** PREFERNECES ****************/
	
	public boolean getAllowAllContacts()
	{
		// Defaults to true, so all contacts count as allowed until false is stored.
		return prefs.getBoolean(ALLOW_ALL_CONTACTS, true);
	}

	public void setAllowAllContacts(boolean value)
	{
		prefs.edit().putBoolean(ALLOW_ALL_CONTACTS, value).apply();
	}
	
	public void setLastUnknownNotificationDate(Date date)
	{
		// Stored as epoch milliseconds; passing a null date throws a NullPointerException before
		// anything is written.
		prefs.edit().putLong(PREFKEY_LAST_UNKNOWN_NOTIFICATION_DATE, date.getTime()).apply();
	}
	
	/**
	 * Returns time of last unknown number notification date or 0 if user never saw one.
	 */
	public Date getLastUnknownNotificationDate()
	{
		// The result is never null. With nothing stored it is a Date at the epoch, so callers test
		// getTime() against 0 rather than checking for null.
		return new Date(prefs.getLong(PREFKEY_LAST_UNKNOWN_NOTIFICATION_DATE, 0l));
	}

	public boolean getAllowBootLoad()
	{
		return prefs.getBoolean(ALLOW_BOOT_LOAD, true);
	}

	public void setAllowBootLoad(boolean value)
	{
		prefs.edit().putBoolean(ALLOW_BOOT_LOAD, value).apply();
	}

	public boolean getNotificationOnBackgroundEnabled()
	{
		// Defaults to true, like the general notification switch, until a setter stores false.
		return prefs.getBoolean(PREFKEY_IS_NOTIFICATION_ON_BACKGROUD_ENABLED, true);
	}

	public void setNotificationOnBackgroundEnabled(boolean value)
	{
		prefs.edit().putBoolean(PREFKEY_IS_NOTIFICATION_ON_BACKGROUD_ENABLED, value).apply();
	}

	public boolean getAllowNotifications()
	{
		return prefs.getBoolean(ALLOW_NOTIFICATIONS, true);
	}

	public void setAllowNotifications(boolean value)
	{
		prefs.edit().putBoolean(ALLOW_NOTIFICATIONS, value).apply();
	}
	
	public boolean getAllowNotificationsService()
	{
		// Unlike the other notification switches, this one defaults to false.
		return prefs.getBoolean(ALLOW_SERVICE_NOTIFICATIONS, false);
	}

	public void setAllowNotificationsService(boolean value)
	{
		prefs.edit().putBoolean(ALLOW_SERVICE_NOTIFICATIONS, value).apply();
	}

	public void resetPreferences()
	{
		// clear empties the in-memory map before apply returns. The version check below therefore
		// finds no stored version, treats the run as a fresh install and only rewrites VERSION, so
		// the upgrade flag reads false after a reset.
		prefs.edit().clear().apply();
		checkVersionUpgrade();
	}
	
	public void setInviteHelpShown(boolean value)
	{
		prefs.edit().putBoolean(INVITE_HELP_SHOWN, value).apply();
	}
	
	public void setTosAccepted(boolean value)
	{
		prefs.edit().putBoolean(TOS_ACCEPTED, value).apply();
	}
	
	public String getTosVersion()
	{
		// Empty string when no terms version has been stored.
		return prefs.getString(TOS_VERSION,"");
	}
	public void setTosVersion(String tosVersion)
	{
		prefs.edit().putString(TOS_VERSION, tosVersion).apply();
	}
	public void setTosLanguage(String lang)
	{
		prefs.edit().putString(TOS_LANGUAGE, lang).apply();
	}	
	public String getImsi(Context context)
	{
		String imsi;
		// The device lookup runs only when no value is cached. Once stored, the same value keeps
		// being returned until setImsi or resetPreferences replaces it.
		if (prefs.contains(IMSI))
		{
			imsi = prefs.getString(IMSI, "Unknown");
		}
		else
		{
			// First call: reads the value from the device and stores it, so later calls skip
			// DeviceIdentity.
			imsi = DeviceIdentity.getImsi(context);
			setImsi(imsi);
		}
		return imsi;		
	}
	
	public void setImsi(String imsi)
	{
		prefs.edit().putString(IMSI, imsi).apply();
	}
	
	//Application version
	
	public String getAppVersionName(){
		// Comes from a string resource rather than from the installed package info, so it changes
		// only when that resource changes.
		return context.getString(R.string.app_versionName);
	}
	private void checkVersionUpgrade() 
	{
		String curPackageVersion = getAppVersionName();
		String prefPackageVersion = prefs.getString(VERSION, null);
		// The stored version must exist and differ from the running one. Stored "3.1" with running
		// "3.2" gives true. A null stored value (first install or after a reset) gives false, as
		// does an identical version.
		boolean isVersionUpgrade = prefPackageVersion != null && 
				!StringUtils.areEqual(curPackageVersion, prefPackageVersion);
		
		if (isVersionUpgrade)
		{
			// Only ever writes true. A later start with the same version leaves an earlier true in
			// place until clearUpgrade runs.
			prefs.edit().putBoolean(PREFKEY_UPGRADE, isVersionUpgrade).apply();
		}		
		// Written on every start, upgrade or not, so the next start compares against this run's
		// version.
		prefs.edit().putString(VERSION, curPackageVersion).apply();
	}

	public boolean getTipShown()
	{
		return prefs.getBoolean(TIP_SHOWN, false);
	}
	public void setTipShown(boolean value)
	{
		prefs.edit().putBoolean(TIP_SHOWN, value).apply();
	}	
	
	public String getTestingUrl()
	{
		// Empty string means no testing URL has been stored.
		return prefs.getString(PREFKEY_TESTING_SERVER_URL, "");
	}
	
	public void setTestingUrl(String value)
	{
		prefs.edit().putString(PREFKEY_TESTING_SERVER_URL, value).apply();
	}

	
	public void setUpgradeScreenLastSeen(long timeMillis)
	{
		prefs.edit().putLong(PREFKEY_UPGRADE_SCREEN_LAST_SEEN, timeMillis).apply();
	}
	
	public long getUpgradeScreenLastSeen()
	{
		// -1 marks "never seen", which no stored timestamp from setUpgradeScreenLastSeen would
		// normally equal.
		return prefs.getLong(PREFKEY_UPGRADE_SCREEN_LAST_SEEN , -1);
	}

		
	public String getGcmRegistrationId()
	{
		// Empty string until an id is stored.
		return prefs.getString(PREFKEY_GCM_REGISTRATION_ID, "");
	}
	
	public void setGcmRegistrationId(String gcmRegistrationId)
	{
		prefs.edit().putString(PREFKEY_GCM_REGISTRATION_ID, gcmRegistrationId).apply();
	}
	
	
	public boolean getGcmRegistrationIdPassedToServer()
	{
		// A separate key from the id itself, so storing a new id through setGcmRegistrationId
		// leaves this flag as it was.
		return prefs.getBoolean(PREFKEY_GCM_REGISTRATION_ID_PASSED_TO_SERVER, false);
	}
	
	public void setGcmRegistrationIdPassedToServer(boolean registrationIdPassedToServer)
	{
		prefs.edit().putBoolean(PREFKEY_GCM_REGISTRATION_ID_PASSED_TO_SERVER, registrationIdPassedToServer).apply();
	}
	

	public boolean getKeypadTonesEnabled()
	{
		// This class has no setter for this key. The value changes only through putBooleanByKey or
		// another writer of the default preferences, and otherwise reads true.
		return prefs.getBoolean(PREFKEY_KEYPAD_TONES_ENABLED, true);
	}
	
	
	/**
	 * This switch, and the developer and file-mode switches below, are only read in this class.
	 * Each returns its listed default unless the key was written elsewhere in the same store.
	 */
	public boolean getSurveyOn(){
		return prefs.getBoolean(SURVEY_ON, false);
	}
	
	
	public boolean getVoxipDevMode(){
		return prefs.getBoolean(VOXIP_SHOW_DEV_MGMT, false);
	}
	
	public boolean getAutoFullScreen(){
		return prefs.getBoolean(AUTO_FULL_SCREEN, true);
	}
	
	public boolean getPlayVideoFromFileMode(){
		return prefs.getBoolean(PLAY_VIDEO_FROM_FILE, false);
	}

	public boolean getPlayAudioFromFileMode(){
		return prefs.getBoolean(PLAY_AUDIO_FROM_FILE, false);
	}
	
	public boolean getRecordVideoToFileMode(){
		return prefs.getBoolean(RECORD_VIDEO_TO_FILE, false);
	}

	public boolean getRecordAudioToFileMode(){
		return prefs.getBoolean(RECORD_AUDIO_TO_FILE, false);
	}
	
	/************** Roaming Service ****************/

	public boolean getRoamingServiceRegistrationStatus() {
		// False until saveRoamingRegistration or setRoamingServiceRegistrationStatus stores a
		// value.
		return prefs.getBoolean(PREFKEY_ROAMING_SERVICE_REGISTRATION_STATUS, false);
	}
	
	//when user in a foreign country after registration update the service, this flag is True. 
	public boolean getRoamingUserWasRoaming() {
		return prefs.getBoolean(PREFKEY_ROAMING_USER_WAS_ROAMING, false);
	}
	
	public boolean getRoamingPromotionDismissed() {
		return prefs.getBoolean(PREFKEY_ROAMING_PROMOTION_DISMISSED, false);
	}
	
	public void setRoamingPromotionDismissed(boolean dismissed) {
		prefs.edit().putBoolean(PREFKEY_ROAMING_PROMOTION_DISMISSED, dismissed).apply();
	}
	
	public boolean getSimChangedWasShown()
	{
		return prefs.getBoolean(PREFKEY_SIM_CHANGED_WAS_SHOWN, false);
	}
	
	public void setSimChangedWasShown(boolean dismissed)
	{
		prefs.edit().putBoolean(PREFKEY_SIM_CHANGED_WAS_SHOWN, dismissed).apply();
	}

	public void setRoamingWelcomeBackDismissed(boolean dismissed) {
		prefs.edit().putBoolean(PREFKEY_ROAMING_WELCOME_BACK_DISMISSED, dismissed).apply();
	}
	
	public PendingState getRoamingActivationProcessStatus() {
		// With nothing stored, an empty string is handed to PendingState.fromString, which decides
		// the resulting state.
		return PendingState.fromString(prefs.getString(PREFKEY_ROAMING_SERVICE_ACTIVATION_PROCESS_STATUS, ""));

	}
	
	public RoamingEnrollmentStatus getRoamingEnrollmentStatus() {
		// saveRoamingRegistration stores the enum's name(), and this method reads it back through
		// fromString. The log line shows both the raw text and the parsed result, and
		// retval.toString() needs fromString to return a non-null value.
		String prefVal = prefs.getString(PREFKEY_ROAMING_ENROLLMENT_STATUS, "");
		RoamingEnrollmentStatus retval = RoamingEnrollmentStatus.fromString(prefVal);
		Logger.getInstance().info("Pref.getRoamingEnrollmentStatus() prefVal=%s retval=%s",
				new Object[]{(prefVal==null?"null":prefVal), retval.toString()});
		return retval;
	}
	

	public CallFwdState getRoamingServiceStatus() {
		// Stored as the enum name by saveRoamingRegistration or setRoamingServiceStatus; an unset
		// key passes an empty string to CallFwdState.fromString.
		return CallFwdState.fromString(prefs.getString(PREFKEY_ROAMING_SERVICE_STATUS, ""));

	}
	

	public boolean getRoamingActivationAutomatic() {
		return prefs.getBoolean(PREFKEY_ROAMING_SERVICE_ACTIVATION_AUTOMATIC, false);
	}

	public void saveRoamingRegistration(RoamingRegistrationResult r) {
		// registrationStatus is a boxed Boolean. Null means the result carries no registration
		// block, and the previously stored registration details are then left untouched.
		if (r.registrationStatus != null) // Registration details were returned
		{
			// The expiration is derived by DateUtils from the start second and the number of days.
			// The formatted text and the millisecond value below both come from this one Calendar,
			// so they agree.
			Calendar expirationCal = DateUtils.calculateExpiration(r.startSecond,r.durationDays);
			// A single editor and a single apply, so all registration details change together.
			// activationProcessStatus must be non-null whenever registrationStatus is, because its
			// name() is stored.
			prefs.edit()
						.putBoolean(PREFKEY_ROAMING_AFTER_REGISTRAION, true)
						.putBoolean(PREFKEY_ROAMING_SERVICE_REGISTRATION_STATUS, r.registrationStatus)
						.putString(PREFKEY_ROAMING_SERVICE_ACTIVATION_PROCESS_STATUS, r.activationProcessStatus.name())
						.putString(PREFKEY_ROAMING_SERVICE_ACTIVATION_DIALING_STRING, r.activationDialingString)
						.putString(PREFKEY_ROAMING_SERVICE_DEACTIVATION_DIALING_STRING, r.deactivationDialingString)
						.putBoolean(PREFKEY_ROAMING_SERVICE_ACTIVATION_AUTOMATIC, r.activationAutomatic)
						.putString(PREFKEY_ROAMING_SERVICE_ACCESS_NUMBER, r.accessNumber)
						.putInt(PREFKEY_ROAMING_SERVICE_DURATION_DAYS, r.durationDays)
						.putLong(PREFKEY_ROAMING_SERVICE_START_SECOND, r.startSecond)
						.putInt(PREFKEY_ROAMING_SERVICE_GRACE_PERIOD_DAYS, r.gracePeriodDays)
						.putString(PREFKEY_ROAMING_SERVICE_EXPIRATION_FORMATED_DATE, DateUtils.formatDate(expirationCal))
						.putLong(PREFKEY_ROAMING_SERVICE_EXPIRATION_MILLIS, expirationCal.getTimeInMillis())
						.apply(); 
		} else {
			// Only the after-registration marker changes here; earlier details such as the access
			// number and expiration keep their old values.
			prefs.edit()
			.putBoolean(PREFKEY_ROAMING_AFTER_REGISTRAION, false).apply();
		}
		
		// Written for every result, with or without registration details. serviceStatus and
		// enrollmentStatus must be non-null because their names are stored.
		prefs.edit()
		 			.putString(PREFKEY_ROAMING_SERVICE_STATUS, r.serviceStatus.name())
		 			.putString(PREFKEY_ROAMING_ENROLLMENT_STATUS , r.enrollmentStatus.name())
		 			.putBoolean(PREFKEY_ROAMING_USER_IS_ROAMING, r.isRoaming)
		 			.apply();
		
		// Runs after the write above. getRoamingUserWasRoaming reads the in-memory map, which
		// apply has already updated.
		if(r.isRoaming)
			{
				// Each roaming report clears the welcome-back dismissal so that message can appear
				// again, and records that the user was roaming.
				prefs.edit().putBoolean(PREFKEY_ROAMING_WELCOME_BACK_DISMISSED, false).apply();
				prefs.edit().putBoolean(PREFKEY_ROAMING_USER_WAS_ROAMING, true).apply();
			} else if(getRoamingUserWasRoaming() && r.serviceStatus == CallFwdState.INACTIVE) {
				// The was-roaming flag survives a non-roaming report until the service is
				// INACTIVE. With isRoaming false, serviceStatus ACTIVE keeps the flag true, while
				// INACTIVE clears it.
				prefs.edit().putBoolean(PREFKEY_ROAMING_USER_WAS_ROAMING, false).apply();
			}
	}

	public String getRoamingCallbackTestNumbers() {
		return prefs.getString(PREFKEY_ROAMING_SERVICE_CALLBACK_TEST_NUMBERS_STRING, "");
	}
	
	public void setRoamingCallbackTestNumbers(String val) {
		prefs.edit().putString(PREFKEY_ROAMING_SERVICE_CALLBACK_TEST_NUMBERS_STRING, val).apply();
	}

	public String getRoamingActivationDialingString(){
		return prefs.getString(PREFKEY_ROAMING_SERVICE_ACTIVATION_DIALING_STRING, "");
	}
	
	public String getRoamingDeactivationDialingString(){
		return prefs.getString(PREFKEY_ROAMING_SERVICE_DEACTIVATION_DIALING_STRING, "");
	}
	
	public void setRoamingActivationDialingString(String val){
		prefs.edit().putString(PREFKEY_ROAMING_SERVICE_ACTIVATION_DIALING_STRING, val).apply();
	}
	
	public void setRoamingDeactivationDialingString(String val){
		prefs.edit().putString(PREFKEY_ROAMING_SERVICE_DEACTIVATION_DIALING_STRING, val).apply();
	}
	
	public void setRoamingActivationAutomatic(boolean val){
		prefs.edit().putBoolean(PREFKEY_ROAMING_SERVICE_ACTIVATION_AUTOMATIC, val).apply();
	}
	
	public CallFwdState getRoamingOverrideStatus() {
		// Unlike getRoamingServiceStatus, a missing key falls back to the name of ACTIVE rather
		// than an empty string, so the result is ACTIVE until an override is stored.
		return CallFwdState.fromString(prefs.getString(PREFKEY_ROAMING_SERVICE_OVERRIDE_STATUS, CallFwdState.ACTIVE.name()));
	}
	
	public String getRoamingAccessNumber() {
		return prefs.getString(PREFKEY_ROAMING_SERVICE_ACCESS_NUMBER, "");
	}
	
	public int getRoamingDurationDays() {
		return prefs.getInt(PREFKEY_ROAMING_SERVICE_DURATION_DAYS, 0);
	}
		
	public String getRoamingExpirationFormattedDate() {
		return prefs.getString(PREFKEY_ROAMING_SERVICE_EXPIRATION_FORMATED_DATE, "");
	}
	
	public long getRoamingExpirationMillis() {
		// 0 until saveRoamingRegistration or setRoamingExpirationMillis writes a value.
		return prefs.getLong(PREFKEY_ROAMING_SERVICE_EXPIRATION_MILLIS, 0);
	}
	
	
	/**
	 * Updates only the millisecond value. The formatted date lives under its own key and is not
	 * recomputed here, so it changes only through setRoamingExpirationFormattedDate or
	 * saveRoamingRegistration.
	 */
	public void setRoamingExpirationMillis(long val) {
		prefs.edit().putLong(PREFKEY_ROAMING_SERVICE_EXPIRATION_MILLIS, val).apply();
	}	
	
	
	public void setRoamingAccessNumber(String val) {
		prefs.edit().putString(PREFKEY_ROAMING_SERVICE_ACCESS_NUMBER, val).apply();
	}
	
	public void setRoamingDurationDays(int val) {
		prefs.edit().putInt(PREFKEY_ROAMING_SERVICE_DURATION_DAYS, val).apply();
	}
	
	public void setRoamingGracePeriodDays(int val){
		prefs.edit().putInt(PREFKEY_ROAMING_SERVICE_GRACE_PERIOD_DAYS, val).apply();
	}
	public void setRoamingStartSecond(long val){
		prefs.edit().putLong(PREFKEY_ROAMING_SERVICE_START_SECOND, val).apply();
	}
	public void setRoamingExpirationFormattedDate(String val) {
		prefs.edit().putString(PREFKEY_ROAMING_SERVICE_EXPIRATION_FORMATED_DATE, val).apply();
	}
	
	public void setRoamingOverrideStatus(CallFwdState val) {
		prefs.edit().putString(PREFKEY_ROAMING_SERVICE_OVERRIDE_STATUS, val.name()).apply();
	}
	
	public void setRoamingServiceStatus(CallFwdState val) {
		prefs.edit().putString(PREFKEY_ROAMING_SERVICE_STATUS, val.name()).apply();
	}

	public void setRoamingServiceRegistrationStatus(boolean val){
		prefs.edit().putBoolean(PREFKEY_ROAMING_SERVICE_REGISTRATION_STATUS, val).apply();
	}

	public int getNetworkServiceLastState() {
		return prefs.getInt(PREFKEY_NETWORK_SERVICE_LAST_STATE, 0);
	}
	
	/**
	 * True only after a saveRoamingRegistration whose result carried registration details; a later
	 * result without them sets it to false.
	 */
	public boolean getRoamingAfterRegistration(){
		return prefs.getBoolean(PREFKEY_ROAMING_AFTER_REGISTRAION, false);
	}

	public void setNetworkServiceLastState(int val){
		prefs.edit().putInt(PREFKEY_NETWORK_SERVICE_LAST_STATE, val).apply();
	}
	
	public boolean getRoamingPendingTimerEnded(){
		// Defaults to true, and no method in this class writes this key.
		return prefs.getBoolean(PREFKEY_ROAMING_PENDING_TIMER_ENDED, true);
	}
		
	
	/***************** Roaming Call-Back **************************/
	
	public void setCallId(String val){
		prefs.edit().putString(PREFKEY_CALL_ID, val).apply();
	}
	
	
	/***************** Rate Reminder **************************/
	
	public boolean getRateReminderDismissed(){
		return prefs.getBoolean(PREFKEY_RATE_REMINDER_DISMISSED, false);
	}
	
	public void setRateReminderDismissed(boolean val){
		prefs.edit().putBoolean(PREFKEY_RATE_REMINDER_DISMISSED, val).apply();
	}	
	
	public boolean getRateLastCallGoodQuality(){
		return prefs.getBoolean(PREFKEY_RATE_LAST_CALL_GOOD_QUALITY, false);
	}
	
	public void setRateLastCallGoodQuality(boolean val){
		prefs.edit().putBoolean(PREFKEY_RATE_LAST_CALL_GOOD_QUALITY, val).apply();
	}	
	
	public boolean getRateReminderLater(){
		return prefs.getBoolean(PREFKEY_RATE_REMINDER_LATER, false);
	}
	
	public void setRateReminderLater(boolean val){
		prefs.edit().putBoolean(PREFKEY_RATE_REMINDER_LATER, val).apply();
	}	
	
	public long getRateReminderFirstDate(){
		// 0 means no first reminder date has been stored yet.
		return prefs.getLong(PREFKEY_RATE_REMINDER_FIRST_DATE, 0l);
	}
	
	public void setRateReminderFirstDate(long val){
		prefs.edit().putLong(PREFKEY_RATE_REMINDER_FIRST_DATE, val).apply();
	}
	
	public long getInviteReminderFirstDate(){
		// Same convention as the rate reminder: 0 until a first date is stored.
		return prefs.getLong(PREFKEY_INVITE_REMINDER_FIRST_DATE, 0l);
	}
	
	public void setInviteReminderFirstDate(long val){
		prefs.edit().putLong(PREFKEY_INVITE_REMINDER_FIRST_DATE, val).apply();
	}
	
	/******************* CALL MANGER ******************/
	
	public void setSrl(String srl)
	{
		prefs.edit().putString(SRL, srl).apply();
	}		

	/******************* Roaming Service Wifi Automation ******************/
	
	public boolean getRoamingWifiAutomation(){
		return prefs.getBoolean(PREFKEY_ROAMING_WIFI_AUTOMATION, false);
	}

	/****************     Account Creation  ************************/
	
	public void setAccountCreated(boolean val){
		prefs.edit().putBoolean(PREFKEY_IS_ACCOUNT_CREATED, val).apply();
	}	
	
	public boolean isUsRegion(){
		// The comparison ignores case, so "us" also counts, and a null region gives false because
		// equalsIgnoreCase(null) returns false. No preference is read here.
		return "US".equalsIgnoreCase(AccountManager2.getInstance().getRegion());
	}
	
	/****************     Upgrade flag   ************************/
	
	public boolean getUpgrade(){
		// True from the first start that saw a changed version until clearUpgrade, across any
		// number of restarts in between.
		return prefs.getBoolean(PREFKEY_UPGRADE, false);
	}
	
	public void clearUpgrade(){
		prefs.edit().putBoolean(PREFKEY_UPGRADE, false).apply();
	}
	
	/****************     Refferal flag   ************************/
	
	public boolean getReferralEnable(){
		return prefs.getBoolean(PREFKEY_IS_REFFERAL_ENABLE, true);
	}
	
	/****************     Contacts Hash    ************************/
	
	public void setContactsStateHash(byte[] hash)
	{
		// new String(byte[]) decodes with the platform default charset and replaces byte sequences
		// it cannot decode. The stored text may therefore not convert back to the same bytes, so
		// compare it only with hashes converted the same way.
		prefs.edit().putString(PREFKEY_CONTACTS_STATE_HASH, new String(hash)).apply();
	}
	
	/****************     Allow Plan    ************************/
	
	public boolean getAllowPlan(){
		return prefs.getBoolean(PREFKEY_ALLOW_PLAN, false);
	}
	
	public void setAllowPlan(boolean val)
	{
		prefs.edit().putBoolean(PREFKEY_ALLOW_PLAN, val).apply();
	}
	
	/****************     Use Connection Settings Flag    ************************/
	
	public boolean getConnectionSettingEnabled()
	{
		return prefs.getBoolean(PREFKEY_CONNECTION_SETTING_ENABLED, false);
	}
	
	public void setConnectionSettingEnabled(boolean val)
	{
		prefs.edit().putBoolean(PREFKEY_CONNECTION_SETTING_ENABLED, val).apply();
	}
	
	/****************     Keyboard Height    ************************/
	
	public void setKeyboardHeight(int val){
		prefs.edit().putInt(PREFKEY_KEYBOARD_HEIGHT, val).apply();
	}	
	
	public int getKeyboardHeight(int defaultValue){
		// The caller's default is returned until setKeyboardHeight has stored a value.
		return prefs.getInt(PREFKEY_KEYBOARD_HEIGHT, defaultValue);
	}
	
	/************** SHOW HD CONFIRMATION DIALOG *******************/
	
	public void setShowHdMessage(boolean val){
		prefs.edit().putBoolean(PREFKEY_SHOW_HD_MESSAGE, val).apply();
	}	
	
	public boolean getShowHdMessage(){
		// Both confirmation dialogs default to true and stay that way until their setter stores
		// false.
		return prefs.getBoolean(PREFKEY_SHOW_HD_MESSAGE, true);
	}
	
	/************** SHOW 3GP CONFIRMATION DIALOG *******************/
	
	public void setShowThreeGpMessage(boolean val){
		prefs.edit().putBoolean(PREFKEY_SHOW_3GP_MESSAGE, val).apply();
	}	
	
	public boolean getShowThreeGpMessage(){
		return prefs.getBoolean(PREFKEY_SHOW_3GP_MESSAGE, true);
	}	
	/************** TOUR AND WHATSNEW ********************************/

	public boolean getTourValuesReceived(){
		return prefs.getBoolean(PREFKEY_TOUR_VALUES_RECEIVED, false);
	}

	public void setTourValuesReceived(boolean val){
		prefs.edit().putBoolean(PREFKEY_TOUR_VALUES_RECEIVED, val).apply();
	}
	
	public String getVideoDccTourScreenInfo()
	{
		// These tour getters return null, not an empty string, when nothing is stored.
		return prefs.getString(PREFKEY_VIDEO_DCC_TOUR_SCREEN_INFO, null);
	}
	
	public void setVideoDccTourScreenInfo(String val)
	{
		prefs.edit().putString(PREFKEY_VIDEO_DCC_TOUR_SCREEN_INFO, val).apply();
	}
	
	public String getVideoNoDccTourScreenInfo()
	{
		return prefs.getString(PREFKEY_VIDEO_NO_DCC_TOUR_SCREEN_INFO, null);
	}
	
	public void setVideoNoDccTourScreenInfo(String val)
	{
		prefs.edit().putString(PREFKEY_VIDEO_NO_DCC_TOUR_SCREEN_INFO, val).apply();
	}
	
	public String getDccTourScreenInfo()
	{
		return prefs.getString(PREFKEY_DCC_TOUR_SCREEN_INFO, null);
	}
	
	public void setDccTourScreenInfo(String val)
	{
		prefs.edit().putString(PREFKEY_DCC_TOUR_SCREEN_INFO, val).apply();
	}
	
	public String getNoDccTourScreenInfo()
	{
		return prefs.getString(PREFKEY_NO_DCC_TOUR_SCREEN_INFO, null);
	}
	
	public void setNoDccTourScreenInfo(String val)
	{
		prefs.edit().putString(PREFKEY_NO_DCC_TOUR_SCREEN_INFO, val).apply();
	}
	
	public void setVideoDccWhatsNewInfo(String val){
		prefs.edit().putString(PREFKEY_VIDEO_DCC_WHATS_NEW_INFO, val).apply();
	}

	public void setVideoNoDccWhatsNewInfo(String val){
		prefs.edit().putString(PREFKEY_VIDEO_NO_DCC_WHATS_NEW_INFO, val).apply();
	}

	public void setDccWhatsNewInfo(String val){
		prefs.edit().putString(PREFKEY_DCC_WHATS_NEW_INFO, val).apply();
	}

	public void setNoDccWhatsNewInfo(String val){
		prefs.edit().putString(PREFKEY_NO_DCC_WHATS_NEW_INFO, val).apply();	
	}	
	
	public void putBooleanByKey(String key, boolean val){
		// Accepts any key in the same store, including the class's own key strings. Writing a key
		// whose text equals a constant's value changes that same setting.
		prefs.edit().putBoolean(key, val).apply();
	}
	
	public boolean getBooleanByKey(String key){
		// Defaults to false. If the key already holds a non-boolean value,
		// SharedPreferences.getBoolean throws ClassCastException.
		return prefs.getBoolean(key, false);
	}

	/************ CALL FORWARDING FAILED*****************/

	public void setCfFailed(boolean val){
		prefs.edit().putBoolean(PREFKEY_CF_FAILED, val).apply();
	}		
	
	
	/***************** Promotion Number **************************/
	
	public long getRoamingPromotionDueDate(){
		// 0 until a due date is stored.
		return prefs.getLong(PREFKEY_ROAMING_PROMOTION_DUE_DATE, 0l);
	}
	
	public void setRoamingPromotionDueDate(long val){
		prefs.edit().putLong(PREFKEY_ROAMING_PROMOTION_DUE_DATE, val).apply();
	}

	public String getRoamingRateCost(){
		return prefs.getString(PREFKEY_ROAMING_RATE_COST, "");
	}
	
	public void setRoamingRateCost(String val){
		prefs.edit().putString(PREFKEY_ROAMING_RATE_COST, val).apply();
	}
	
	public void setRoamingContactLookupKey(String val){
		prefs.edit().putString(PREFKEY_ROAMING_CONTACT_LOOKUPKEY, val).apply();
	}
	
	public String getRoamingContactLookupKey(){		
		return prefs.getString(PREFKEY_ROAMING_CONTACT_LOOKUPKEY, "");
	}	
	
	public void setRoamingTestCallContactLookupKey(String val){
		prefs.edit().putString(PREFKEY_ROAMING_TEST_CALL_CONTACT_LOOKUPKEY, val).apply();
	}
	
	public String getRoamingTestCallContactLookupKey(){		
		return prefs.getString(PREFKEY_ROAMING_TEST_CALL_CONTACT_LOOKUPKEY, "");
	}		
	
	/***************** Roaming Last Operation **************************/
	
	// An empty or null transaction id clears the stored last operation
	public void saveRoamingLastOperation(String transactionId, boolean isActivation, boolean dueToRegistration){
		// The timestamp recorded with an operation is the wall-clock time of this call in epoch
		// milliseconds.
		if (transactionId != null && !transactionId.equals(""))
		{
			prefs.edit().putString(PREFKEY_ROAMING_LAST_OPERATION_TRANSACTION_ID, transactionId)
			.putBoolean(PREFKEY_ROAMING_LAST_OPERATION_IS_ACTIVATION, isActivation)
			.putBoolean(PREFKEY_ROAMING_LAST_OPERATION_DUE_TO_REGISTRATION, dueToRegistration)
			.putLong(PREFKEY_ROAMING_LAST_OPERATION_TIMESTAMP, new Date().getTime()).apply();
		} else {
			// Clearing writes explicit empty values instead of removing the keys. The getters then
			// return the same results as on a fresh install: an empty id, false, false and the
			// epoch.
			prefs.edit().putString(PREFKEY_ROAMING_LAST_OPERATION_TRANSACTION_ID, "")
			.putBoolean(PREFKEY_ROAMING_LAST_OPERATION_IS_ACTIVATION, false)
			.putBoolean(PREFKEY_ROAMING_LAST_OPERATION_DUE_TO_REGISTRATION, false)
			.putLong(PREFKEY_ROAMING_LAST_OPERATION_TIMESTAMP, 0l).apply();
		}
	}
	
	public Calendar getRoamingLastOperationTimestamp(){
		// A Calendar in the default time zone. With nothing saved, or after a clear, it is set to
		// 0 ms, the epoch.
		Calendar timestamp = Calendar.getInstance();
		timestamp.setTimeInMillis(prefs.getLong(PREFKEY_ROAMING_LAST_OPERATION_TIMESTAMP, 0l));
		return timestamp;
	}
	
	public String getRoamingLastOperationTransactionId(){
		return prefs.getString(PREFKEY_ROAMING_LAST_OPERATION_TRANSACTION_ID, "");
	}
	
	public boolean getRoamingLastOperationIsActivation(){
		return prefs.getBoolean(PREFKEY_ROAMING_LAST_OPERATION_IS_ACTIVATION, false);
	}
	
	public boolean getRoamingLastOperationDueToRegistration(){
		return prefs.getBoolean(PREFKEY_ROAMING_LAST_OPERATION_DUE_TO_REGISTRATION, false);
	}
	
	public String getRoamingSavedClientReports(){
		// Defaults to the text "[]" rather than an empty string.
		return prefs.getString(PREFKEY_ROAMING_SAVED_CLIENT_REPORTS, "[]");
	}
	
	public void setRoamingSavedClientReports(String val){
		prefs.edit().putString(PREFKEY_ROAMING_SAVED_CLIENT_REPORTS, val).apply();
	}	
	
	/***************** Resend Call Forward Update *************************/

	public boolean getCallForwardingIsOn(){
				return prefs.getBoolean(PREFKEY_CALL_FORWADING_IS_ON, false);
	}
	
	public void setCallForwardingIsOn(boolean val){
		prefs.edit().putBoolean(PREFKEY_CALL_FORWADING_IS_ON, val).apply();;
	}
	
	public boolean getShouldResendCallForwardBeUpdate() {
		return prefs.getBoolean(PREFKEY_SHOULD_RESEND_CALL_FORWARD_BE_UPDATE, false);

	}
	
	public boolean getShouldUseDeactivationApiForBeUpdate(){
		return prefs.getBoolean(PREFKEY_SHOULD_USE_DEACTIVAION_API_FOR_BE_UPDATE, false);

	}
	
	public String getResendCallForwardBeUpdateTransactionId() {
		// "-1" means never saved, while resetResendCallForward stores "-2", so callers can tell a
		// reset apart from a fresh install.
		return prefs.getString(PREFKEY_RESEND_CALL_FORWARD_BE_UPDATE_TRANSACTION_ID, "-1");
	}

	public void resetResendCallForward(){ 
		// Clears both flags and stores "-2" through the grouped save below.
		saveResendCallForward(false, false, "-2");
	}
	
	public void setShouldResendCallForwardBeUpdate(boolean shouldResend) {
		prefs.edit().putBoolean(PREFKEY_SHOULD_RESEND_CALL_FORWARD_BE_UPDATE, shouldResend).apply();
	}	
	
	public void saveResendCallForward(boolean shouldResend,boolean useDeactivationApi, String transactionId) {
		// All three values go through one editor, so the resend flag, the deactivation choice and
		// the transaction id become visible together.
		prefs.edit().putBoolean(PREFKEY_SHOULD_RESEND_CALL_FORWARD_BE_UPDATE, shouldResend).putString(PREFKEY_RESEND_CALL_FORWARD_BE_UPDATE_TRANSACTION_ID, transactionId)
		.putBoolean(PREFKEY_SHOULD_USE_DEACTIVAION_API_FOR_BE_UPDATE, useDeactivationApi).apply();		
	}
	
	/********* SIGN UP FLAG ***************/	
		
	public void setIsSignUp(boolean val){
		prefs.edit().putBoolean(PREFKEY_IS_SIGN_UP, val).apply();
	}
	
	/************ BILLING PRODUCTS JSON BODY *********/	
	
	public void setProductsJsonBody(String productJsonBody){
		prefs.edit().putString(PREFKEY_PRODUCTS_JSON_BODY, productJsonBody).apply();
	}
	
	public String getProductsJsonBody(){
		// Empty string until a products body is stored.
		return prefs.getString(PREFKEY_PRODUCTS_JSON_BODY, "");
	}
	
	/******* SPLASH SCREEN ***************************/
	
	public void setShouldShowSplashScreen(boolean val){
		prefs.edit().putBoolean(PREFKEY_SHOULD_SHOW_SPLASH_SCREEN, val).apply();
	}
	
	public boolean getShouldShowSplashScreen()
	{
		// Defaults to true, so the splash screen shows until false is stored.
		return prefs.getBoolean(PREFKEY_SHOULD_SHOW_SPLASH_SCREEN, true);
	}
	
}
