/*
 * Holds shared static constants and settings, and builds the intent filter and action names for
 * UI-state callbacks. Below API 14 (Ice Cream Sandwich) both names carry the version's getPrefix()
 * value, and getActionFromName reverses getIntentAction by dropping that many leading characters.
 * From API 14 on, the plain names are used and the version argument is ignored. The overloads
 * without a version argument pass oldAndroidVoXIPVersionSupport, which must be set before they run
 * on older devices, since getPrefix() is called on it there.
 */
package com.solvidor.VOIPManagerAndroid;

import android.os.Build;

public class VoXIPDefaults {
	public static final String SipServer = "server";
	public static final String SipPort = "port";
	public static final String SipUsername = "username";
	public static final String SipPassword = "password";

	public static final String BusyResourcesLabel = "BusyResourcesLabel";
	public static final String AlertResourcesLabel = "AlertResourcesLabel";
	public static final String RingingResourcesLabel = "RingingResourcesLabel";
	public static final String AlertCallWaitingResourcesLabel = "AlertCallWaitingResourcesLabel";
	public static final String RingingCallWaitingResourcesLabel = "RingingCallWaitingResourcesLabel";
	public static final String AlertNewCallWaitingResourcesLabel = "AlertNewCallWaitingResourcesLabel";
	public static final String HoldLabel = "HoldLabel";
	public static final String EndCallLabel = "EndCallLabel";
	public static final String BeginHoldLabel = "BeginHoldLabel";
	public static final String TransferNumber = "TransferNumber";
	public static final String MergedCallEnable = "MergedCallEnable";
	public static final String CallIdLabel = "callId";
	public static final String EndHoldLabel = "EndHoldLabel";
	public static final String UseWatchdogLabel = "UseWatchdogLabel";
	public static final String CallFromPushLabel = "CallFromPushLabel";

	/** Default carrier name */
	public static final String CarrierNameDefault = "Solvidor";

	public static final String JsonCallIdKey = "CID";

	/** Low Battery Level */
	public static int BatLevel = -1;

	/** Android Context */
	public static Object androidContext = null;

    /** Version used by the overloads that take no version argument */
    public static eVoXIPVersion oldAndroidVoXIPVersionSupport;

    /** Intent filter for the default version */
    public static String getIntentFilter() {
        return getIntentFilter(oldAndroidVoXIPVersionSupport);
    }

    /** Before API 14 the filter carries the version prefix. */
    public static String getIntentFilter(eVoXIPVersion forVer) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // For a version whose prefix is P this gives P_VoXIP_Callback_On_UI_State, with an
            // underscore between the two parts.
            return forVer.getPrefix() + "_VoXIP_Callback_On_UI_State";
        } else {
            return "VoXIP_Callback_On_UI_State.version_2";
        }
    }

    public static String getIntentAction(eVoXIPVersion.eVoXIPIntentActions eforAction) {
        return getIntentAction(oldAndroidVoXIPVersionSupport, eforAction);
    }

    /** Before API 14 the action name is prefixed with the version prefix. */
    public static String getIntentAction(eVoXIPVersion forVer, eVoXIPVersion.eVoXIPIntentActions eforAction)
    {
        String actionName = eforAction.name();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // No separator is added here: prefix P and action A give PA, which getActionFromName
            // splits again purely by the prefix length.
            String safe_action_name = forVer.getPrefix() + actionName;
            return safe_action_name;
        } else
            return actionName;
    }

    public static eVoXIPVersion.eVoXIPIntentActions getActionFromName(String actionName) {
        return getActionFromName(oldAndroidVoXIPVersionSupport, actionName);
    }

    /** Convert an Android Intent actionName back to an Enum for the given version */
    public static eVoXIPVersion.eVoXIPIntentActions getActionFromName(eVoXIPVersion forVer, String actionName) {
        String enumName = actionName;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Skip the version prefix, just grab the suffix
            String prefix = forVer.getPrefix();
            int expectedPrefixIndex = prefix.length();
            // Removes exactly prefix.length() characters without checking that they match the
            // prefix; a name shorter than the prefix makes substring throw
            // StringIndexOutOfBoundsException.
            enumName = actionName.substring(expectedPrefixIndex);
        }
        // valueOf throws IllegalArgumentException when the remaining text is not an exact constant
        // name of eVoXIPIntentActions.
        eVoXIPVersion.eVoXIPIntentActions enumValue = eVoXIPVersion.eVoXIPIntentActions.valueOf(enumName);
        return enumValue;
    }

    /** Video view */
    public static Object videoSurface = null;

    /** Camera view */
    public static Object cameraSurface = null;

	/** Constants for the current connection type being used */
	public static class VoXIPConectionType 
	{
		/**
		 * GetConnectionType in VoXIPConnectivityManager returns these values and writes them into
		 * VoXIPDefaultsInternal.CurrentConnectionType.
		 */
		public static final int None	= 0;
		public static final int ThreeG	= 1;
		public static final int WiFi	= 2;
	}

	/** Enum for Current Application State */
	public enum VxApplicationState 
	{
		/**
		 * value() returns the explicit code given here, not ordinal(), so reordering the constants
		 * does not change it; the codes currently run 0 to 3 in declaration order.
		 */
		VXAS_BACKGROUND(0), VXAS_FORGROUND(1), VXAS_ACTIVE(2), VXAS_RESIGNED_ACTIVE(3); 

		private int stateValue;

		VxApplicationState(int value)
		{
			this.stateValue = value;
		}

		public int value() {
			return this.stateValue;
		}
	}
}
