package com.solvidor.VOIPManagerAndroid;

import android.app.Notification;

/**
 * All fields are static and mutable, so any change applies to the whole process.
 * CurrentConnectionType is overwritten on every call to
 * VoXIPConnectivityManager.GetConnectionType.
 */
public class VoXIPDefaultsInternal {

	/** Global SIP registration status for VoXIP */
	public static boolean isRegistered;
	/** Whether there is an incoming call alert */
	public static boolean isIncomingAlert;
	/** Whether the proximity sensor currently reports the screen as covered */
	public static boolean isScreenLock = false;
	/** Flag determines if Wifi should be enabled at the end of the call */
	public static boolean isShouldEnableWifiAtEndOfCall = false;

	/** Boolean for telling whether we want SIP TCP protocol to be used */
	public static boolean isTCPEnabled = false;
	/** Boolean for telling whether we want SIP TLS protocol to be used */
	public static boolean isTLSEnabled = false;
	/** Boolean for telling whether we want ICE protocol to be used */
	public static boolean isICEEnabled = true;

	/** Boolean for telling whether we want VIDEO to be used */
	public static boolean isVideoEnabled = true;

	/** Boolean for telling whether we want RED codec to be used */
	public static boolean isREDEnabled = false;
	/** Boolean for telling whether we want iSAC codec to be used */
	public static boolean ISACEnabled = true;
	/** Boolean for telling whether we want OPUS codec to be used */
	public static boolean OPUSEnabled = true;
	/** Boolean for telling whether we want OPUS stereo to be used */
	public static boolean OPUSStereoEnabled = true;
	/** Boolean for telling whether we want iLBC codec to be used */
	public static boolean iLBCEnabled = true;
	/** Boolean for telling whether we want PCMU codec to be used */
	public static boolean PCMUEnabled = true;
	/** Boolean for telling whether we want AMR codec to be used */
	public static boolean AMREnabled = false;

	/** Internal feature flag to turn on debug timers */
	public static boolean DebugTimers = false;

	/** Whether the call came from a push notification */
	public static boolean callFromPush = false;
	/** Whether call handoff is enabled */
	public static boolean isCallHandoffEnabled = true;
	/** Whether DNS resolving is enabled */
	public static boolean isDnsResolveEnabled = true;
	/** Send Solvidor legacy custom headers */
	public static boolean isSendSolvidorLegacyCustomHeadersEnabled = true;

	/** Timeout for calls with no audio packets received */
	public static int noAudioTimeout = 20;
	/** Whether readiness for calls is based on registration */
	public static boolean isUsingRegisterBasedReadyForCall = false;

	/** Call id received from a push notification */
	public static String pushCallId = "";

	/** Stun Server IP */
	public static String stunServer = "";

	/** Quality server settings */
	public static int QualityPort;
	/**
	 * Defaults to TCP. QualityPort has no initializer, so it starts at 0.
	 */
	public static String QualityServerSocketType = "TCP";
	/**
	 * Empty until it is set.
	 */
	public static String QualityServer = "";

	/** Whether data should be sent to the quality server */
	public static boolean QualityServerSendData = false;

	/** variable holding the current test case number, defaulted to blank  */
	public static String testCaseNumber = "";

	/** AppLogs on or off */
	public static boolean isLogsEnabled = true;

	/** Registration expiry time */
	public static int expiry = 30;

	/** internal notification flag */
	public static boolean bNotification = true;

	/** Resolved Stun Server IP */
	public static String resolvedStunIP = "";

	/** NAT keep Alive Override timer */
	public static boolean KAIntervalOverrideEnabled = true;
	/** NAT keep Alive timer */
	public static int KAInterval = 0;

	/** Is server allows Background Registration */
	public static boolean ServerAllowsBGReg = false;
	/** Background Registration timer */
	public static int BGRegCheckInterval = 43200;
	/** Background Registration Suppress Update to Server */
	public static boolean BGRegSupressUpdate = true;

	/** Video Size */
	public static int localVideoViewWidth = 0;
	/**
	 * Width and height both stay 0 until the local video view size is set.
	 */
	public static int localVideoViewHeight = 0;

	/** Currently set Ring Volume */
	public static int RingVolume = 0;
	
	/** Current state of the headset */
	public static int HeadsetState = 0;

	/** Id for the notification which is shown in the Status or Task Bar */
	public static int notificationID = 0;
	/** Notification object for showing message in Status or Task Bar */
	public static Notification notificationIntent = null;

	/** Logging levels for internal API */
	@Deprecated
	public static void Logi(String tag, String message) {VoXIPLogger.LogDeprecated(VoXIPLogger.VoXIPLogLevel.VoXIPLogLevel_Info, tag, message);}
	/**
	 * These wrappers forward to VoXIPLogger.LogDeprecated and only map the level.
	 */
	@Deprecated
	public static void Loge(String tag, String message) {VoXIPLogger.LogDeprecated(VoXIPLogger.VoXIPLogLevel.VoXIPLogLevel_Error, tag, message);}
	@Deprecated
	public static void Logd(String tag, String message) {VoXIPLogger.LogDeprecated(VoXIPLogger.VoXIPLogLevel.VoXIPLogLevel_Debug, tag, message);}
	/**
	 * The exception message is appended to the text and the stack trace is printed separately. A
	 * null e throws NullPointerException.
	 */
	@Deprecated
	public static void Loge(String tag, String message, Exception e) {VoXIPLogger.LogDeprecated(VoXIPLogger.VoXIPLogLevel.VoXIPLogLevel_Error, tag, message + " Exception: " + e.getMessage()); e.printStackTrace();}
	/**
	 * Verbose messages are logged at the Stream level.
	 */
	@Deprecated
	public static void Logv(String tag, String message) {VoXIPLogger.LogDeprecated(VoXIPLogger.VoXIPLogLevel.VoXIPLogLevel_Stream, tag, message);}
	@Deprecated
	public static void Logw(String tag, String message) {VoXIPLogger.LogDeprecated(VoXIPLogger.VoXIPLogLevel.VoXIPLogLevel_Warn, tag, message);}

	/**
	 * Log a message, using ERROR level if isError is true and DEBUG level if not.
	 */
	@Deprecated
	public static void Log(String tag, String message, boolean isError) 
	{
		// Only the Error and Debug levels can be produced here.
		if(isError) {
			VoXIPLogger.LogDeprecated(VoXIPLogger.VoXIPLogLevel.VoXIPLogLevel_Error, tag, message);
		} else {
			VoXIPLogger.LogDeprecated(VoXIPLogger.VoXIPLogLevel.VoXIPLogLevel_Debug, tag, message);
		}
	}

	/** Current Connection Type being used */
	public static int CurrentConnectionType = 0;
	/** Previous Connection Type being used */
	public static int PrevConnectionType = 0;

	/** Max count for active calls */
	public static int maxActiveCalls = 2;
	
    /**
     * Null until assigned.
     */
    public static String appVersion;

    public static boolean treatAudioInterruptAsGsm = true;
    /** Whether hold music is currently being received from the remote side */
    public static boolean receivingHoldMusicFromRemote = false;

    /** Should we hide the text of received SMS messages in various places */
    public static boolean shouldCensorSMS = true;
    
    /** Default Timer for registration */
	public static int desiredRegExpiration = 300;
}
