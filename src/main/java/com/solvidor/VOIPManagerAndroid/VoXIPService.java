/*
 * Exposes static request methods that drive a native VoIP call engine, and hosts the Android
 * Service that carries those requests out. Most public statics pack a request into a broadcast
 * Intent limited to the caller's package. VoXIPIntentReceiver, registered in onCreate, maps each
 * action back to a native call or a handle* method. Native events come back through
 * JNIVoXIPCallBack.SendMessage, which updates shared static state, alert timers and codec
 * priorities, then rebroadcasts each event to the app through broadcastEvent. Order matters:
 * onCreate builds the callback and receiver and starts InitServicesTask, which runs native
 * initialisation off the UI thread and then builds the connectivity and device managers;
 * onStartCommand builds the media manager. Setters that only store a field are sent to native code
 * by initializeNative, so in this file they reach the engine only if set before it runs.
 */
package com.solvidor.VOIPManagerAndroid;

import static com.solvidor.VOIPManagerAndroid.VoXIPDefaultsInternal.*;
import static com.solvidor.VOIPManagerAndroid.eVoXIPVersion.eVoXIPIntentActions.*;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;

import com.solvidor.VOIPManagerAndroid.eVoXIPVersion.eVoXIPIntentActions;
import com.solvidor.VxJDeviceLayer.VxJDeviceLayer;
import com.solvidor.VxJDeviceLayer.VxJObserver;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import java.util.Map;

/**
 * Entry point for VoXIP and main service
 */
@SuppressLint("DefaultLocale")
public class VoXIPService extends Service {
	/**
	 * Built by the first onStartCommand and nulled in onDestroy. The audio-route intents,
	 * logAudioState and setInitialCallAudioRoute all dereference it, so they assume onStartCommand
	 * has already run.
	 */
	static VoXIPMediaManager mediaManager;

	/**
	 * Built in InitServicesTask.onPostExecute, after native initialisation has finished.
	 * handleMakeCallIntent treats null as "not initialised yet" and reports the call inactive
	 * instead of dialling.
	 */
	static VoXIPDeviceManager deviceManager;
	/**
	 * Built next to deviceManager once native init completes. It is null before that and again
	 * after onDestroy, which is also what getVoxipConnectivityInterface returns at those times.
	 */
	static VoXIPConnectivityManager connectivityManager;

	
	/**
	 * Obtained in onStartCommand along with the media manager. setInitialCallAudioRoute reads the
	 * cellular call state from it so that audio does not move to Bluetooth during a cellular call.
	 */
	private static TelephonyManager telephonyManager;
	/**
	 * Created lazily by the first RegisterRequest and reused afterwards. Each request acquires it
	 * and the receiver releases it once the native request returns, so acquires and releases pair
	 * one to one.
	 */
	private static PowerManager.WakeLock wakeLock = null;
	/**
	 * Set only in the static initialiser. It is true only when the native library loaded and
	 * reported the same build text as the Java constant, so a successful load with a mismatched
	 * build still leaves it false.
	 */
	private static boolean libraryLoaded = false;
	/**
	 * Replaced on every onCreate and handed to native code by initializeNative. Java code also
	 * pushes synthetic events through it, such as headset changes and current-state replies.
	 */
	public static JNIVoXIPCallBack jniVoXIPCallBack;
	/**
	 * Created in onCreate with the observer and passed to StartVoXIP as the device observer object
	 * during native initialisation.
	 */
	private VxJDeviceLayer deviceLayer = null;
	/**
	 * Filled by initAppIdentity only while it is still null, so a name given earlier through
	 * setApplicationId takes precedence. initializeNative sends it to native code.
	 */
	private static String appName = null;
	/**
	 * The package that broadcastEvent targets. Events go only to this package, and initAppIdentity
	 * defaults it to the service's own package when setApplicationId has not set it.
	 */
	private static String applicationPackage = null;
	/**
	 * Receives the application background and foreground state values that the receiver forwards
	 * on VoXIP_GO_TO_BACKGROUND and VoXIP_GO_TO_FOREGROUND.
	 */
	VxJObserver observer = null;
	/**
	 * Read from the "UseWatchdogLabel" extra of the first start intent and exposed through
	 * getUseWatchdog.
	 */
	boolean useWatchdog = false;
	int pendingRoute = -1;

	/**
	 * Both are set on the background thread of InitServicesTask. The lock is created once, held
	 * while the service lives, and released in onDestroy.
	 */
	WifiManager wifiManager;
	WifiManager.WifiLock wifiLock;
	/**
	 * The last credentials sent through Register or received by handleRegisterIntent. The server
	 * value "Unregistered" is a sentinel that makes ReRegister do nothing; the static initialiser,
	 * onCreate and UnRegister set it.
	 */
	static String registrationServer;
	static String registrationPort;
	static String registrationUsername;
	static String registrationPassword;
	/**
	 * Registered in onCreate for every action in buildIntentFilter and unregistered in onDestroy.
	 */
	private VoXIPIntentReceiver intentReceiver = null;
	/**
	 * Set in onCreate and cleared by shutdownService. onStartCommand uses it to ignore starts, and
	 * onDestroy uses it so native teardown does not run a second time after VoXIP_DESTROY has
	 * already run it.
	 */
	private boolean serviceCreated = false;
	
	// Forwards headset state changes
	BroadcastReceiver headsetStateReceiver = new HeadsetPlugReceiver(this);

	/**
	 * Each getter returns the current static manager. The result is null before initialisation has
	 * built the manager and after onDestroy has cleared it.
	 */
	public static VoXIPConnectivityInterface getVoxipConnectivityInterface() {
		return connectivityManager;
	}
	
	public static VoXIPAudioPlayingInterface getVoxipAudioPlaying() {
		return mediaManager;
	}
	
	public static VoXIPDeviceInterface getVoxipDeviceInterface() {
		return deviceManager;
	}
	
	/**
	 * Reports libraryLoaded, so it returns false both when loading failed and when the native
	 * build text did not match the Java build.
	 */
	public static boolean CheckVoxipLibrary() {
		return libraryLoaded;
	}

	/**
	 * Packs a native event code and its payload under the keys "msg" and "data". It sends them to
	 * the shared intent-filter action, restricted to applicationPackage, and is the last step of
	 * every JNIVoXIPCallBack.SendMessage.
	 */
	private void broadcastEvent(final int event, final String data) {
		final Intent intent = new Intent(VoXIPDefaults.getIntentFilter()).setPackage(applicationPackage);
		final Bundle bundle = new Bundle();
		
		bundle.putInt("msg", event);
		bundle.putString("data", data);
		// Only the three connectivity-change events carry the previous and current connection
		// types, read from the shared statics at send time.
		if(event == eVoipState.ConnectivityChange_None.getCode() 
				|| event == eVoipState.ConnectivityChange_ThreeG.getCode() 
				|| event == eVoipState.ConnectivityChange_WiFi.getCode()) {
			bundle.putInt("oldType", PrevConnectionType);
			bundle.putInt("newType", CurrentConnectionType);
		}
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}
	
	/**
	 * Both the CPU architecture check and OpenGL ES 2.0 support must pass. initializeNative uses
	 * this to force video off on devices that fail either check, whatever isVideoEnabled says.
	 */
	public static boolean isDeviceVideoSupported(android.content.Context context) {
		return DeviceSpecific.ArchitectureValidForWebrtc() && DeviceSpecific.glVersionAtLeast_2_0(context);
	}
	
	/**
	 * Calls native code directly on the caller's thread rather than through a broadcast, so the
	 * native library must already be loaded.
	 */
	public static void SetWifiMAC(String wifiMAC) {
		SetWifiMACNative(wifiMAC);
	}

	/**
	 * Calls native code synchronously. The VoXIP_UPDATE_SIP_SERVER intent reaches the same call
	 * through handleUpdateSipServer, and neither path touches the stored registration fields.
	 */
	public static void updateSipServer(String server, String port,
			String login, String password) {
		UpdateSipServerNative(server, port, login, password);
	}
	
	/**
	 * Uses the notification id and Notification stored by setNotificationIntent, so that method
	 * must run first. The receiver calls this on VoXIP_START_FOREGROUND.
	 */
	final void startForegroundService() {
		VoXIPDefaultsInternal.Log("VoXIPService.startForegroundService", "Begin", false);
		this.startForeground(VoXIPDefaultsInternal.notificationID, VoXIPDefaultsInternal.notificationIntent);
	}
	
	/**
	 * The flag stored by setNotificationIntent is passed as the removeNotification argument of
	 * stopForeground, so it also decides whether the notification goes away.
	 */
	final void stopForegroundService() {
		VoXIPDefaultsInternal.Log("VoXIPService.stopForegroundService", "Begin", false);
		this.stopForeground(VoXIPDefaultsInternal.bNotification);
	}

	/**
	 * The receiver answers by starting another InitServicesTask. That task re-runs native
	 * initialisation every time, but keeps any managers that already exist.
	 */
	public static void initVOIPServices(final Context context) {
		VoXIPLogger.LogScopeEnter();
		final Intent intent = createActionIntent(context, VoXIP_INIT);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Holds whatever native code last reported with DeviceState_StunResolved. Until that event
	 * arrives it holds the shared default value.
	 */
	public static String getResolvedStunServerIP() {
		return VoXIPDefaultsInternal.resolvedStunIP;
	}

	/**
	 * Asynchronous: the receiver calls GetQualityNative with the id, and nothing is returned to
	 * the caller here.
	 */
	public static void GetCallQuality(final Context context, final String callId) {
		VoXIPLogger.LogScopeEnter("uuid", callId);
		final Intent intent = createActionIntent(context, VoXIP_GET_CALL_QUALITY);
		final Bundle bundle = new Bundle();
		bundle.putString("callId", callId);
		
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Make a call to get the video call quality report
	 * @param callId The current call id
	 */
	public static void GetVideoCallQuality(final Context context, final String callId) {
		VoXIPLogger.LogScopeEnter("uuid", callId);
		final Intent intent = createActionIntent(context, VoXIP_GET_VIDEO_CALL_QUALITY);
		final Bundle bundle = new Bundle();
		bundle.putString("callId", callId);
		
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}

	public static void SetCallTimeout(final Context context, final String uuid, final Integer secondsLeft,
			final Integer alertSeconds) {
		// Both Integer arguments are unboxed by toString for logging before anything is sent, so
		// neither may be null.
		VoXIPLogger.LogScopeEnter("uuid", uuid, "secondsLeft", secondsLeft.toString(), "alertSeconds", alertSeconds.toString());
		final Intent intent = createActionIntent(context, VoXIP_SET_CALL_TIMEOUT);
		final Bundle bundle = new Bundle();
		bundle.putString("callId", uuid);
		bundle.putInt("secondsLeft", secondsLeft);
		bundle.putInt("alertSeconds", alertSeconds);
		
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Every request method builds its Intent here. The action string comes from
	 * VoXIPDefaults.getIntentAction, and the package is set to the caller's own package so the
	 * broadcast goes only to that package.
	 */
	private static Intent createActionIntent(final Context context, final eVoXIPIntentActions action) {
		final Intent intent = new Intent(VoXIPDefaults.getIntentAction(action))
			.setPackage(context.getPackageName());
		
		return intent;
	}
	
	/**
	 * Replays the last stored credentials through Register. Right after onCreate, or after
	 * UnRegister, the server field holds the sentinel and this returns without sending anything.
	 */
	public static void ReRegister(final Context context) {
		VoXIPLogger.LogScopeEnter();
		
		if (registrationServer.equals("Unregistered")){
			VoXIPLogger.LogDebug("mLastServer is Unregistered, returning");
			return;
		}
		Register(context, registrationServer, registrationPort, registrationUsername, registrationPassword);
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Register the VoXIP instance to a SIP server.
	 * @param context the Android context
	 * @param server IP address or domain name of SIP server
	 * @param port SIP server port
	 * @param username SIP username
	 * @param password SIP authentication password
	 */
	public static void Register(final Context context, final String server,
			final String port, final String username, final String password) {
		// The credentials are stored before broadcasting so that ReRegister can replay them.
		// handleRegisterIntent then stores the same values again from the extras.
		registrationServer = server;
		registrationPort = port;
		registrationUsername = username;
		registrationPassword = password;
		// The password is replaced by asterisks in the log line, though the real value still
		// travels in the bundle.
		VoXIPLogger.LogScopeEnter("server", server, "port", port, "username", username, "password", "***");
		final Intent intent = createActionIntent(context, VoXIP_REGISTER);
		final Bundle bundle = new Bundle();
		
		bundle.putString("server", server);
		bundle.putString("port", port);
		bundle.putString("username", username);
		bundle.putString("password", password);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Unregister VoXIP from SIP server.
	 * @param context the Android context
	 */
	public static void UnRegister(final Context context) {
		VoXIPLogger.LogScopeEnter();
		
		// Setting the sentinel makes later ReRegister calls do nothing until Register runs again.
		// The stored port, username and password are kept.
		registrationServer = "Unregistered";
		final Intent intent = createActionIntent(context, VoXIP_UNREGISTER);
		
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Request a registration, holding a partial wake lock until it is released.
	 * @param context the Android context
	 */
	public static void RegisterRequest(final Context context) {
		// A partial wake lock keeps the CPU running until the receiver has handed the request to
		// native code; the receiver releases it through releaseWakeLock. Wake locks count
		// references by default, so two quick requests need two releases, and the receiver makes
		// one per intent.
		VoXIPLogger.LogScopeEnter();
		if(wakeLock == null){
			final PowerManager pm = (PowerManager)context.getSystemService(POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RegisterRequestLock");
		}
		wakeLock.acquire();
		final Intent intent = createActionIntent(context, VoXIP_REGISTER_REQUEST);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Called only by the receiver after RegisterRequestNative returns, balancing the acquire made
	 * in RegisterRequest.
	 */
	static void releaseWakeLock(){
		wakeLock.release();
	}

	/**
	 * Make an outgoing call.
	 * @param context the Android context
	 * @param number remote user SIP URI
	 * @param isVideo whether call is audio-only or video
	 * @return the generated call ID, or an empty string if the number is empty
	 */
	public static String MakeCall(final Context context, final String number, final boolean isVideo) {
		// Generates the call id on the Java side before native code sees the call, so the caller
		// can match later events to it. For example, the number "1001" returns a fresh random UUID
		// string, while "" returns "" and broadcasts nothing.
		VoXIPLogger.LogScopeEnter("number", number, "isVideo", Boolean.toString(isVideo));
		String callId = "";
		// Only the exact empty string is rejected. A null number throws from compareTo, so callers
		// must pass a non-null value.
		if (number.compareTo("") == 0) {
			VoXIPLogger.LogError("error! empty number");
			VoXIPLogger.LogScopeExit();
		} else {
			callId = getUUID();
			
			if(isVideo) {
				sendMakeVideoCall(context, callId, number);
			} else {
				sendMakeCall(context, callId, number);
			}
			VoXIPLogger.LogScopeExit();
		}
		return callId;
	}

	/**
	 * This method and sendMakeVideoCall differ only in their action. The receiver routes both to
	 * handleMakeCallIntent with a matching isVideo flag.
	 */
	private static void sendMakeCall(final Context context, final String callId, final String number) {
		final Intent intent = createActionIntent(context, VoXIP_MAKE_CALL);
		final Bundle bundle = new Bundle();
		
		bundle.putString("callId", callId);
		bundle.putString("number", number);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

	private static void sendMakeVideoCall(final Context context, final String callId, final String number) {
		final Intent intent = createActionIntent(context, VoXIP_MAKE_VIDEO_CALL);
		final Bundle bundle = new Bundle();
		
		bundle.putString("callId", callId);
		bundle.putString("number", number);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Set the display name received by remote user.
	 * @param context the Android context
	 * @param displayName displayed user name from remote user
	 */
	public static void SetDisplayName(final Context context, final String displayName) {
		// A null name is only logged and never broadcast, so the native display name keeps its
		// previous value.
		if (displayName == null) {
			VoXIPLogger.LogDebug("displayName is NULL");
		} else {
			VoXIPLogger.LogScopeEnter("displayName", displayName);
			final Intent intent = createActionIntent(context, VoXIP_SETDISPLAYNAME);
			final Bundle bundle = new Bundle();
			bundle.putString("DisplayName", displayName);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
			VoXIPLogger.LogScopeExit();
		}
	}
	
	/**
	 * Move Call UI to front
	 * @param context
	 * @param callId
	 * @param isInFront
	 */
	public static void MoveCallToUIFront(final Context context, final String callId, final Boolean isInFront) {
		// The Boolean is unboxed by putBoolean, so a null isInFront throws here. The receiver
		// defaults it to true if the extra is missing.
		VoXIPLogger.LogScopeEnter();
		final Intent intent = createActionIntent(context, VoXIP_MOVE_CALL_TO_UI_FRONT);
		final Bundle bundle = new Bundle();
		bundle.putString("callId", callId);
		bundle.putBoolean("isInFront", isInFront);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Set call on hold status
	 * @param context the Android context
	 * @param callId call ID
	 * @param hold status of call: on hold or off hold
	 */
	public static void Hold(final Context context, final String callId, final Boolean hold) {
		// The Boolean hold is unboxed by putBoolean, so passing null throws. The receiver reads it
		// back with a default of false.
		VoXIPLogger.LogScopeEnter();
		final Intent intent = createActionIntent(context, VoXIP_HOLD);
		final Bundle bundle = new Bundle();
		
		bundle.putString("callId", callId);
		bundle.putBoolean("hold", hold);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Hang up a call
	 * @param context the Android context
	 * @param callId call ID
	 */
	public static void Hangup(final Context context, final String callId) {
		// Plain hangup, so the receiver calls HangupNative rather than sending the DTMF path.
		Hangup(context, callId, false);
	}

	
	/**
	 * Hang up a call.
	 * @param context the Android context
	 * @param callId call ID
	 * @param isDeleteMessageFromIVR flag passed along with the hangup request
	 */
	public static void Hangup(final Context context, final String callId, final boolean isDeleteMessageFromIVR){
		// When isDeleteMessageFromIVR is true, the receiver does not hang up. It sends the DTMF
		// digit "D" without a sound on that call.
		VoXIPLogger.LogScopeEnter();
		final Intent intent = createActionIntent(context, VoXIP_HANGUP);
		final Bundle bundle = new Bundle();
		bundle.putString("callId", callId);
		bundle.putBoolean("isDeleteMessageFromIVR" , isDeleteMessageFromIVR);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Reject an incoming call
	 * @param context the Android context
	 * @param callId call ID
	 * @param rejectReason reason for rejecting the call
	 */
	public static void Reject(final Context context, final String callId, final eRejectReason rejectReason) {
		// Only the enum's numeric code travels in the intent. The receiver defaults it to 0 if the
		// extra is missing.
		VoXIPLogger.LogScopeEnter();
		final Intent intent = createActionIntent(context, VoXIP_REJECT);
		final Bundle bundle = new Bundle();
		bundle.putString("callId", callId);
		bundle.putInt("rejectReason", rejectReason.getCode());
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Answer an incoming call
	 * @param context the Android context
	 * @param callId call ID
	 */
	public static void Answer(final Context context, final String callId) {
		VoXIPLogger.LogScopeEnter();
		final Intent intent = createActionIntent(context, VoXIP_ANSWER);
		final Bundle bundle = new Bundle();
		bundle.putString("callId", callId);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Answer an incoming video call with video
	 * @param androidContext the Android context
	 * @param callId call ID
	 */
	public static void AnswerVideo(final android.content.Context androidContext, final String callId) {
		// Stores only the context. This overload adds no "hasSurfacesInfo" extra, and the receiver
		// defaults that extra to true, so it answers with whatever surfaces were last stored in
		// VoXIPDefaults.
		VoXIPLogger.LogScopeEnter();
		VoXIPDefaults.androidContext = androidContext;
		final Intent intent = createActionIntent(androidContext, VoXIP_ANSWER_VIDEO);
		final Bundle bundle = new Bundle();
		bundle.putString("callId", callId);
		intent.putExtras(bundle);
		androidContext.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Transfer a call
	 * @param context the Android context
	 * @param callId call ID
	 * @param transferNumber number to transfer to
	 */
	public static void TransferCall(final Context context, final String callId, final String transferNumber) {
		// The receiver passes the id and the "TransferNumber" extra unchanged to
		// TransferCallNative.
		VoXIPLogger.LogScopeEnter();
		final Intent intent = createActionIntent(context, VoXIP_TRANSFER_CALL);
		final Bundle bundle = new Bundle();
		bundle.putString("callId", callId);
		bundle.putString("TransferNumber", transferNumber);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Merge a call
	 * @param context the Android context
	 * @param callId call ID
	 * @param enable enabling or disabling a current merged call
	 */
	public static void SetMergedCallEnabled(final Context context, final String callId, final boolean enable) {
		// The receiver reads the flag back with a default of false and hands it to
		// SetMergedCallEnabledNative.
		VoXIPLogger.LogScopeEnter();
		final Intent intent = createActionIntent(context, VoXIP_MERGED_CALL_ENABLE);
		final Bundle bundle = new Bundle();
		bundle.putString("callId", callId);
		bundle.putBoolean("MergedCallEnable", enable);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Answer an incoming video call with video
	 * @param androidContext the Android context
	 * @param callId call ID
	 * @param videoSurface the view to use as the remote video surface (renderer). Used as parameter for StartVideoNative in the handleVideoStateChange method.
	 * @param cameraSurface the view to use as the local video surface (renderer). Used as parameter for StartVideoNative in the handleVideoStateChange method.
	 */	
	public static void AnswerVideo(final android.content.Context androidContext, final String callId, final View videoSurface, final View cameraSurface) {
		// Views cannot travel inside a Bundle, so the surfaces go into static fields of
		// VoXIPDefaults first, and the receiver reads them back from there when the broadcast
		// arrives.
		VoXIPLogger.LogScopeEnter();
		VoXIPDefaults.androidContext = androidContext;
		VoXIPDefaults.videoSurface = videoSurface;
		VoXIPDefaults.cameraSurface = cameraSurface;
		
		final Intent intent = createActionIntent(androidContext, VoXIP_ANSWER_VIDEO);
		final Bundle bundle = new Bundle();
		bundle.putString("callId", callId);
		// indication to the answer processing method that there is 
		// valid surfaces info in VoXIPDefaults
		bundle.putBoolean("hasSurfacesInfo", true);
		intent.putExtras(bundle);
		androidContext.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Request the current call state
	 * @param context the Android context
	 */
	public static void GetCurrentState(final Context context) {
		// The receiver answers with synthetic events through jniVoXIPCallBack: the audio route,
		// Bluetooth availability and proximity. It then asks native code for its own state.
		VoXIPLogger.LogScopeEnter();
		final Intent intent = createActionIntent(context, VoXIP_CURRENTSTATE);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Request the current audio state only
	 * @param context the Android context
	 */
	public static void GetCurrentAudioState(final Context context) {
		// With "OnlyAudioState" set, the receiver sends just the audio-route event and skips the
		// Bluetooth, proximity and native state queries.
		VoXIPLogger.LogScopeEnter();
		final Intent intent = createActionIntent(context, VoXIP_CURRENTSTATE);
		intent.putExtra("OnlyAudioState", true);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Route audio through the speaker
	 * @param context the Android context
	 */
	public static void RouteAudioThruSpeaker(final Context context) {
		// The empty bundle carries nothing. The receiver sets route 1 both in the media manager
		// and in native code.
		VoXIPLogger.LogScopeEnter();
		final Intent intent = createActionIntent(context, VoXIP_AUDIOSPEAKER);
		final Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Route audio through the earpiece
	 * @param context the Android context
	 */
	public static void RouteAudioThruEarpiece(final Context context) {
		VoXIPLogger.LogScopeEnter();
		final Intent intent = createActionIntent(context, VoXIP_AUDIOEARPIECE);
		final Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Route audio through bluetooth
	 * @param context the Android context
	 */
	public static void RouteAudioThruBluetooth(final Context context) {
		VoXIPLogger.LogScopeEnter();
		final Intent intent = createActionIntent(context, VoXIP_AUDIOBLUETOOTH);
		final Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Prepare the surfaces for the video retrieved from the camera and from the media server.
	 * @param androidContext the Android context
	 * @param remoteSurface the view to use as the remote video surface (renderer). Used as parameter for StartVideoNative in the handleVideoStateChange method.
	 * @param localSurface the view to use as the local video surface (renderer). Used as parameter for StartVideoNative in the handleVideoStateChange method.
	 * @param isIncomingCall <code>true</code> if the call is an incoming call
	 */
	public static void SetVideoEnvironmentParams(final Context androidContext, final View remoteSurface, final View localSurface, final boolean isIncomingCall) {
		// Both views are dereferenced by toString for logging, so neither may be null. Only the
		// incoming flag goes in the bundle; the views are stored statically, and
		// handleVideoSetEnvParams passes the camera (local) surface before the video (remote) one.
		VoXIPLogger.LogScopeEnter("cameraSurface", localSurface.toString(), "surface", remoteSurface.toString());
		final Intent intent = createActionIntent(androidContext, VoXIP_VIDEO_SET_ENV_PARAM);
		final Bundle bundle = new Bundle();
		
		bundle.putBoolean("isIncomingCall", isIncomingCall);
		VoXIPDefaults.androidContext = androidContext;
		VoXIPDefaults.videoSurface = remoteSurface;
		VoXIPDefaults.cameraSurface = localSurface;
		intent.putExtras(bundle);
		androidContext.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Change the video state to on or off of remote user
	 * @param androidContext the Android context
	 * @param callId call ID
	 * @param videoNewState true to start video, false to stop video
	 * @param videoSurface the view to use as the remote video surface (renderer).
	 */
	public static void VideoChange(final Context androidContext, final String callId, final Boolean videoNewState, final View videoSurface) {
		// Replaces only the stored remote surface; the camera surface stays whatever was last set.
		// On start, handleVideoStateChange needs the "callId" extra to be non-null.
		VoXIPLogger.LogScopeEnter();
		
		final Intent intent = createActionIntent(androidContext, VoXIP_VIDEO_STATE_CHANGE);
		final Bundle bundle = new Bundle();
		
		bundle.putBoolean("videoNewState", videoNewState);
		bundle.putString("callId", callId);

		VoXIPDefaults.androidContext = androidContext;
		VoXIPDefaults.videoSurface = videoSurface;
		intent.putExtras(bundle);
		androidContext.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Switch between front and back camera
	 * @param androidContext the Android context
	 * @param callId call ID
	 * @param isToBack is from front to back, if <code>false</code> characterizes from back to front
	 */
	public static void ChangeCamera(final Context androidContext, final String callId, final Boolean isToBack) {
		// The receiver defaults isToBack to false if the extra is missing. The Boolean is unboxed
		// by putBoolean, so null throws here.
		VoXIPLogger.LogScopeEnter();
		final Intent intent = createActionIntent(androidContext, VoXIP_VIDEO_CHANGE_CAMERA);
		final Bundle bundle = new Bundle();
		
		bundle.putString("callId", callId);
		bundle.putBoolean("isToBack", isToBack);
		VoXIPDefaults.androidContext = androidContext;
		intent.putExtras(bundle);
		androidContext.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Notify a change of the camera orientation.
	 * @param androidContext the Android context
	 * @param callId call ID
	 * @param oldOrientation former camera orientation
	 * @param newOrientation new camera orientation
	 */
	public static void CameraOrientationChanged(final Context androidContext, final String callId, final int oldOrientation, final int newOrientation) {
		// The receiver defaults both orientations to 0 when the extras are missing, and passes
		// them to native code in the order old then new.
		VoXIPLogger.LogScopeEnter();
		final Intent intent = createActionIntent(androidContext, VoXIP_VIDEO_CAMERA_ORIENTATION_CHANGED);
		final Bundle bundle = new Bundle();
		
		bundle.putString("callId", callId);
		bundle.putInt("oldOrientation", oldOrientation);
		bundle.putInt("newOrientation", newOrientation);
		VoXIPDefaults.androidContext = androidContext;
		intent.putExtras(bundle);
		androidContext.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Set maximum number of active calls (outgoing or incoming)
	 * @param maxActiveCalls maximum active calls number
	 */
	public static void SetMaxNumberOfActiveCalls(final int maxActiveCalls) {
		VoXIPLogger.LogScopeEnter("maxActiveCalls", Integer.toString(maxActiveCalls));
		// Stored only. initializeNative passes it to SetMaxActiveCallsNative, so a change after
		// initialisation is not sent from this file.
		VoXIPDefaultsInternal.maxActiveCalls = maxActiveCalls;
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Set whether an audio interrupt is treated like a GSM call
	 * @param treatAudioInterruptAsGsm
	 */
	public static void SetTreatAudioInterruptAsGsm(final boolean treatAudioInterruptAsGsm) {
		VoXIPLogger.LogScopeEnter("receivingHoldMusicFromRemote", Boolean.toString(treatAudioInterruptAsGsm));
		// Stored only, and applied by initializeNative through SetTreatAudioInterruptAsGsmNative.
		VoXIPDefaultsInternal.treatAudioInterruptAsGsm = treatAudioInterruptAsGsm;
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Set whether hold music is received from the remote side
	 * @param receivingHoldMusicFromRemote
	 */
	public static void SetIsReceivingRemoteHoldMusic(
			final boolean receivingHoldMusicFromRemote) {
		VoXIPLogger.LogScopeEnter("receivingHoldMusicFromRemote", Boolean.toString(receivingHoldMusicFromRemote));
		// Stored only, and applied by initializeNative through
		// SetIsReceivingRemoteHoldMusicNative.
		VoXIPDefaultsInternal.receivingHoldMusicFromRemote = receivingHoldMusicFromRemote;
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Mute the microphone
	 * @param context the Android context
	 * @param callId call ID
	 */
	public static void SetMute(final Context context, final String callId) {
		// The receiver passes only the call id to SetMuteNative; no mute state travels with the
		// request.
		VoXIPLogger.LogScopeEnter();
		final Intent intent = createActionIntent(context, VoXIP_SETMUTE);
		final Bundle bundle = new Bundle();
		
		bundle.putString("callId", callId);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Fills the package and display name only where they are still null. The name falls back to a
	 * fixed default and, when the manifest declares an Application class, becomes its simple name.
	 */
	private void initAppIdentity(final Context context) {
		final String packageName = context.getPackageName();
		final PackageManager packageManager = context.getPackageManager();
		
		
		
		// The service's own package becomes the broadcastEvent target unless setApplicationId
		// chose one earlier.
		if (applicationPackage == null) {
			applicationPackage = packageName;
		}
		
		if (appName == null) {
			String temp = "VoXIP";
			ApplicationInfo applicationInfo = null;
			// A failed lookup is ignored and leaves the fixed default name in place.
			try {
				applicationInfo = packageManager.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e1) {
				// no problem
			}
			if (applicationInfo != null) {
			    if(applicationInfo.className != null) {
			    	temp = applicationInfo.className;
			        // Keeps only the text after the last dot; for example "com.example.app.MyApp"
			        // becomes "MyApp".
			        if(temp.contains(".")) {
			            temp = temp.substring(temp.lastIndexOf(".") + 1);
			        }
			    }
			}
			
			appName = temp;
		}
	}

	/**
	 * Runs on InitServicesTask's background thread, and again each time VoXIP_INIT arrives. It
	 * starts the engine and registers the callback first, then pushes the stored configuration,
	 * and finally calls initVOIPServicesNative with the device identity.
	 */
	@SuppressLint("DefaultLocale")
	private void initializeNative(final Context context) {
		VoXIPLogger.LogScopeEnter();
		
		// Device, brand and manufacturer are lowercased. Model and OS version keep their case.
		String deviceType = Build.DEVICE.toLowerCase();
		String model = Build.MODEL;
		String brand = Build.BRAND.toLowerCase();
		String manufacturer = Build.MANUFACTURER.toLowerCase();
		String platform = "Android";
		String osVersion = Build.VERSION.RELEASE;
		VoXIPLogger.LogDebug("StartVoXIP app name = "+ appName + ", package name = " + applicationPackage);
		
		StartVoXIP(context, deviceLayer);
		SetCallbackNative(jniVoXIPCallBack);
		
		boolean videoEnabled = true;
		// Video is on only when the app enabled it and the device passes isDeviceVideoSupported;
		// otherwise native code is told it is off.
		if ( !(isVideoEnabled && isDeviceVideoSupported(this)) ){
			videoEnabled = false;
		}
		
		VoXIPLogger.LogDebug("SetTCPEnabledNative with " + isTCPEnabled
				+ " SetICEEnabledNative with " + isICEEnabled
				+ " SetVideoEnabledNative with " + videoEnabled
				+ " SetStunServerNative with " + stunServer
				+ " SetREDEnabledNative with " + isREDEnabled
				+ " SetCallHandoffNative with " + isCallHandoffEnabled
				+ " SetNoAudioTimeoutNative with " + noAudioTimeout
				);

		// Sends the device-dependent echo-control and noise-suppression defaults before the other
		// parameters.
		SetAudioProcessingConfigDefault();

		// Transport, ICE, video, RED, STUN, handoff, timeout, logging and quality-server settings
		// are all read from the static defaults at this moment.
		SetInitialParams(isTCPEnabled, isTLSEnabled, isICEEnabled, videoEnabled, isREDEnabled, VoXIPDefaultsInternal.stunServer,
				isCallHandoffEnabled,noAudioTimeout, isLogsEnabled, QualityServerSocketType, QualityServer, QualityPort, QualityServerSendData);
		
		SetTreatAudioInterruptAsGsmNative(treatAudioInterruptAsGsm);
		SetIsReceivingRemoteHoldMusicNative(receivingHoldMusicFromRemote);
		SetMaxActiveCallsNative(maxActiveCalls);
		SetUseRegisterBasedReadyForCallNative(isUsingRegisterBasedReadyForCall);
		SetDnsResolveEnabledNative(isDnsResolveEnabled);
		SetSendSolvidorLegacyCustomHeadersNative(isSendSolvidorLegacyCustomHeadersEnabled);
		SetISACEnabledNative(ISACEnabled);
		SetILBCEnabledNative(iLBCEnabled);
		SetOPUSEnabledNative(OPUSEnabled);
		SetOPUSStereoEnabledNative(OPUSStereoEnabled);
		SetPCMUEnabledNative(PCMUEnabled);
		
		VoXIPLogger.LogDebug("SetTestCaseNumberNative with " + testCaseNumber);
		SetTestCaseNumberNative(testCaseNumber); 
		// The instance id is always 0 here, whatever setInstanceId stored.
		SetInstanceId(0);
		VoXIPLogger.LogDebug("SetBackgroundRegistrationNativeAdditional with " 
				+ ServerAllowsBGReg
				+ " BGRegSupressUpdate with " 
				+ BGRegSupressUpdate
				+ " BGRegCheckInterval with " 
				+ BGRegCheckInterval);
		// The three stored background-registration values are sent together, even if the
		// one-argument setter already sent the enabled flag.
		SetBackgroundRegistrationNativeAdditional(ServerAllowsBGReg, BGRegSupressUpdate, BGRegCheckInterval);
		SetDesiredRegExpirationNative(desiredRegExpiration);
		
		// dashes and commas (and spaces in the brand) are replaced by underscores before passing to native code
		initVOIPServicesNative(brand.replace('-', '_').replace(',', '_').replace(' ', '_'), model.replace('-', '_').replace(',', '_'), deviceType.replace('-', '_').replace(',', '_'), manufacturer.replace('-', '_').replace(',', '_'), platform.replace('-', '_').replace(',', '_'), osVersion.replace('-', '_').replace(',', '_'), appName.replace('-', '_').replace(',', '_'), appVersion);
		VoXIPLogger.LogScopeExit();
		
	}

	/**
	 * Returns the manifest versionName, or "0.0" if the package cannot be found. onCreate stores
	 * the result in appVersion for initializeNative.
	 */
	private String fetchVersionName() {
		String version;
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = pinfo.versionName;
			VoXIPDefaultsInternal.Logi("", "Main UI - Version Name " + pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			VoXIPDefaultsInternal.Loge("", "Main UI - Failed to get Version Name, setting to default 0.0 ");
			version = "0.0";

		}

		return version;
	}

	/**
	 * Enable or disable logs
	 * @param enabled log state: enable or disable logs
	 */
	public static void SetLogLevel( final boolean enabled) {
		VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
		// Stored only; it reaches native code as an argument of SetInitialParams during
		// initialisation.
		isLogsEnabled = enabled;
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Set headset state
	 * @param context the Android context
	 * @param state state of headset
	 */
	public static void SetHeadsetState(final Context context, final int state){
		// Sends no intent. It injects a DeviceState_HeadsetChange event, with the state as text,
		// through the callback, so the event is rebroadcast like a native one. onCreate must have
		// created jniVoXIPCallBack first.
		VoXIPLogger.LogScopeEnter("headsetState", Integer.toString(state));
		jniVoXIPCallBack.SendMessage(eVoipState.DeviceState_HeadsetChange.getCode(), Integer.toString(state));
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Runs on the thread delivering broadcasts. It stores the credentials, registers natively and,
	 * if the service was started for a push call, fetches that call once.
	 */
	private void handleRegisterIntent(final Intent intent) {
		VoXIPDefaultsInternal.Logi("", "VOIPManagerAPI.InnerRegister - begin");
		registrationServer = intent.getStringExtra("server");
		registrationPort = intent.getStringExtra("port");
		registrationUsername = intent.getStringExtra("username");
		registrationPassword = intent.getStringExtra("password");
		
		RegisterNative(intent.getStringExtra("server"), intent.getStringExtra("port"), intent.getStringExtra("username"), intent.getStringExtra("password"));
		// The push flag and id come from the start intent in onStartCommand. Clearing them
		// afterwards keeps later registrations from fetching the same call again, and an
		// incoming-alert event also clears the flag.
		if (VoXIPDefaultsInternal.callFromPush) {
			getIncomingCallNative(VoXIPDefaultsInternal.pushCallId);
			
			VoXIPDefaultsInternal.callFromPush = false;
			VoXIPDefaultsInternal.pushCallId = null;
		}
		
		
	}

	/**
	 * Acts only when CurrentConnectionType is 1, the case its log line calls a call over 3G. It
	 * turns Wi-Fi off and records whether it was on; for any other type nothing changes and the
	 * flag is left as it was.
	 */
	public static void Handle3GConnectivityCall() {

		if (CurrentConnectionType == 1) {
			VoXIPLogger.LogDebug("call is being made over 3G");
			if (connectivityManager.isWifiEnabled()) {
				VoXIPLogger.LogDebug("Wifi is ON, disabling WiFi");
				if (connectivityManager.setWifiEnabled(false)) {
					VoXIPLogger.LogDebug("Wifi disabled succesfuly");
				} else {
					VoXIPLogger.LogWarn("could not disable wifi");
				}
			
				// The flag is set to true even when disabling Wi-Fi failed, because it records
				// that Wi-Fi was on.
				isShouldEnableWifiAtEndOfCall = true;
			} else {
				VoXIPLogger.LogDebug("Wifi is OFF");
				isShouldEnableWifiAtEndOfCall = false;
			}
		}
	}
	
	/**
	 * Acquire the in-call screen wake lock
	 * @param on
	 */
	public static void acquireIncallLocksAndListeners( boolean on){
		// Delegates to the device manager, so it must not be called before initialisation builds
		// the manager or after onDestroy clears it.
		deviceManager.acquireScreenWakeLock(on);
	}

	/**
	 * Synchronised on the class, so concurrent releases run one at a time. It needs a built device
	 * manager.
	 */
	public static synchronized void releaseIncallLocksAndListeners(){
		deviceManager.releaseLock();
	}

	/**
	 * Passes the four extras straight to updateSipServer, without touching the stored registration
	 * fields.
	 */
	private void handleUpdateSipServer(final Intent intent) {
		updateSipServer(intent.getStringExtra("server"),
				intent.getStringExtra("port"), intent.getStringExtra("username"),
				intent.getStringExtra("password"));
	}

	/**
	 * If the device manager is not built yet, the call is not dialled. An inactive-call event with
	 * JSON {"CID": callId} goes through the callback instead, so the app sees the call end.
	 */
	private void handleMakeCallIntent(final Intent intent, final boolean isVideo) {
		VoXIPDefaultsInternal.Logi("", "VOIPManagerAPI.InnerMakeCall - begin");
		if (deviceManager == null) {
			VoXIPLogger.LogDebug(" not init yet");
			final JSONObject obj = new JSONObject();
			try {
				obj.put("CID", intent.getStringExtra("callId"));
				jniVoXIPCallBack.SendMessage(eVoipState.CallState_Inactive.getCode(), obj.toString());
			} catch (final JSONException e) {
				VoXIPLogger.LogError("failed to set call-id for inactive event");
			}
		} else {
			if(isVideo) {
				MakeVideoCallNative(intent.getStringExtra("callId"), intent.getStringExtra("number"));
			} else {
				MakeCallNative(intent.getStringExtra("callId"), intent.getStringExtra("number"));
			}
		}
	}
	
	/**
	 * The camera (local) surface goes before the video (remote) one. The incoming flag defaults to
	 * false if missing.
	 */
	final void handleVideoSetEnvParams(final Intent intent) {
		VoXIPDefaultsInternal.Logi("", "VOIPManagerAPI.InnerVideoSetEnvParams - begin");
		
		SetVideoEnvironmentParamsNative(VoXIPDefaults.androidContext, 
										VoXIPDefaults.cameraSurface, 
										VoXIPDefaults.videoSurface, 
										intent.getBooleanExtra("isIncomingCall", false));
	}
	
	/**
	 * On start it resets the environment to outgoing, starts video with the stored surfaces, and
	 * routes audio with the speaker preferred. On stop it only stops native video.
	 */
	final void handleVideoStateChange(final Intent intent) {
		VoXIPDefaultsInternal.Logi("", "VOIPManagerAPI.InnerVideoStateChange - begin");
		final Boolean videoNewState = intent.getBooleanExtra("videoNewState", false);
		
		if (videoNewState) {
			VoXIPLogger.LogDebug("isInAVideoCall = true");
			SetVideoEnvironmentParamsNative(VoXIPDefaults.androidContext, VoXIPDefaults.cameraSurface, VoXIPDefaults.videoSurface, false);
			
			final String callId = intent.getStringExtra("callId");
			
			StartVideoNative(VoXIPDefaults.androidContext, callId, VoXIPDefaults.videoSurface, VoXIPDefaults.cameraSurface);
			
			// The call id must be present. An empty id gives isCall false, but because
			// shouldAlwaysUseSpeaker is true the routing in setInitialCallAudioRoute still runs.
			final boolean activeVideoCall = !callId.isEmpty();
			setInitialCallAudioRoute("InnerVideoStateChange", activeVideoCall, true, -1);
		} else {
			
			VoXIPLogger.LogDebug("StopVideo");
			StopVideoNative(intent.getStringExtra("callId"));
		}
	}

	final void handleChangeCamera(final Intent intent) {
		VoXIPDefaultsInternal.Logi("", "VOIPManagerAPI.InnerChangeCamera - begin");
		
		// isToBack defaults to false when the extra is missing.
		ChangeCameraNative(intent.getBooleanExtra("isToBack", false), intent.getStringExtra("callId"));
	}
	
	final void handleCameraOrientation(final Intent intent) {
		VoXIPDefaultsInternal.Logi("", "VOIPManagerAPI.InnerOrientationChanged - begin");
		
		// Both orientations default to 0 when missing.
		CameraOrientationChangedNative(intent.getIntExtra("oldOrientation", 0), intent.getIntExtra("newOrientation", 0), intent.getStringExtra("callId"));
	}

	final void handleSetDisplayName(final Intent intent) {
		VoXIPDefaultsInternal.Logi("", "VOIPManagerAPI.InnerSetDisplayName - begin");
		SetDisplayNameNative(intent.getStringExtra("DisplayName"));
	}
	
	/**
	 * Send a DTMF code
	 * @param context the Android context
	 * @param callId call ID
	 * @param dtmfCode a DTMF character
	 * @param shouldPlayDtmfSound determine whether to play DTMF code as a sound
	 */
	public static void SendDTMF(final Context context, final String callId, final String dtmfCode, final boolean shouldPlayDtmfSound){
		VoXIPDefaultsInternal.Logi("", "VOIPManagerAPI.SendDTMF - begin");
		// The receiver defaults "shouldPlayDtmfSound" to true if missing, though this method
		// always sets it.
		final Intent intent = createActionIntent(context, VoXIP_DTMF);
		final Bundle bundle = new Bundle();
		
		bundle.putString("callId", callId);
		bundle.putString("dtmf", dtmfCode);
		bundle.putBoolean("shouldPlayDtmfSound", shouldPlayDtmfSound);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}
	
	final void handleSendDtmf(final Intent intent) {
		VoXIPDefaultsInternal.Logi("", "VOIPManagerAPI.InnerSendDTMF - begin");
		// Native code gets the digit first, then the sound flag, then the call id.
		SendDTMFNative(intent.getStringExtra("dtmf"), intent.getBooleanExtra("shouldPlayDtmfSound", true), intent.getStringExtra("callId"));
	}

	public static void logAudioState(final String from) {
		// Requires the media manager, which exists only between the first onStartCommand and
		// onDestroy.
		mediaManager.logAudioState(from);
	}

	@Override
	public IBinder onBind(final Intent arg0) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		VoXIPLogger.LogScopeEnter();

		// shutdownService clears serviceCreated, so a VoXIP_DESTROY handled earlier prevents the
		// native unregister and destroy from running twice.
		if (serviceCreated) {
			shutdownService();
		}
		
		if (intentReceiver != null) {
			unregisterReceiver(intentReceiver);
		}
		
		// The headset receiver exists from construction, but it is registered only after the
		// device manager has been built.
		if (headsetStateReceiver != null) {
			try{
				unregisterReceiver(headsetStateReceiver);	
			} catch(final IllegalArgumentException e){
				VoXIPLogger.LogWarn("Unable to unregister receiver for mHeadsetStateReceiver. Probably not registered");
			}
			
		}
		
		VoXIPAlertTimer.stopAlarm();
		
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
		
		if ( deviceManager != null ){
			deviceManager.StopVoXIPDeviceManager();
			deviceManager = null;
		}
		
		if ( connectivityManager != null ){
			connectivityManager.StopVoXIPConnectivityManager();
			connectivityManager = null;
		}
		
		if ( mediaManager != null ){
			mediaManager.StopVoXIPMediaManager();
			mediaManager = null;
		}
		
		telephonyManager = null;
		
		// TimerWrapper is destroyed only after the platform teardown. The callback's timer methods
		// depend on it until then.
		super.onDestroy();
		
		TimerWrapper.destroy();
		
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Stored only. The values are read when VoXIP_START_FOREGROUND or VoXIP_STOP_FOREGROUND
	 * arrives, so they must be set before either is sent.
	 */
	public static void setNotificationIntent(final int id, final Notification notification, final boolean foregroundEnabled){
		VoXIPDefaultsInternal.notificationID = id;
		VoXIPDefaultsInternal.notificationIntent = notification;
		VoXIPDefaultsInternal.bNotification = foregroundEnabled;
	}
	
	public static String getCurrentFrameworkVersion(){
		String version;
		// A build mismatch also leaves libraryLoaded false, so a loaded library with the wrong
		// build gets the fixed message instead of its own version.
		if (!libraryLoaded) {
			VoXIPLogger.LogDebug("VoXIP native library was not loaded");
			version = "VoXIP library not loaded";
		} else {
			version = GetVoxipVersionNative();
		}
		
		return version;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		VoXIPDefaultsInternal.Log("VOIPService.onCreate", "Begin", false);
		// The application context is used, and only null identity fields are filled.
		initAppIdentity(getApplicationContext());
		// Set before anything else can fail, so onDestroy will still try the native shutdown.
		serviceCreated  = true;
		// Clears credentials from any earlier instance, so ReRegister does nothing until Register
		// runs in this instance.
		registrationServer = "Unregistered";
		registrationPort = "";
		registrationUsername = "";
		registrationPassword = "";
		// Created before the receiver and the init task, because both can deliver events through
		// it.
		jniVoXIPCallBack = new JNIVoXIPCallBack(this);
		VoXIPDefaultsInternal.appVersion = fetchVersionName();
		VoXIPDefaultsInternal.isIncomingAlert = false;
		VoXIPDefaultsInternal.isScreenLock = false;
		
		intentReceiver = new VoXIPIntentReceiver(this);
		// From API 33 the receiver is registered as not exported, so it only gets broadcasts from
		// this app. Before that, senders must hold the package's ".permission.VOXIP" permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(intentReceiver, buildIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(intentReceiver, buildIntentFilter(), getPackageName() + ".permission.VOXIP", null);
		}
		
		// The first call builds the alert timer. A repeat call on the same instance only stops its
		// alarm.
		createAlertTimer();
		
		// Created before the init task, because native code schedules timers through the
		// callback's timer methods.
		TimerWrapper.create(this);			
			
		observer = new VxJObserver();
		// The observer must exist before the device layer that wraps it, and before native
		// initialisation receives that layer.
		deviceLayer = new VxJDeviceLayer(VoXIPService.this, observer);
		
		// Native initialisation runs asynchronously. Until onPostExecute builds the managers,
		// requests such as MakeCall find deviceManager null.
		new InitServicesTask(this).execute();
			
		VoXIPDefaultsInternal.Log("VOIPService.onCreate", "End", false);
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// A start that arrives after shutdownService cleared the flag is ignored, and the media
		// manager is not rebuilt.
		if (!serviceCreated) {
			VoXIPDefaultsInternal.Log("VoXIPService.onStartCommand", "service not created, returning", false);
			super.onStartCommand(intent, flags, startId);
			return Service.START_NOT_STICKY;
		} else {
			// Only the first start reads the extras. Later starts keep the existing media manager
			// and push settings.
			if (mediaManager == null) {
				VoXIPDefaultsInternal.Log("VoXIPService.onStartCommand", "VoXIPMediaManager init", false);
				// Each missing resource extra becomes -1 before it is handed to VoXIPMediaManager.
				final int resLabel = intent.getIntExtra("RingingResourcesLabel", -1);
				final int resLabelCallWaiting = intent.getIntExtra("RingingCallWaitingResourcesLabel", -1);
				final int busyLabel = intent.getIntExtra("BusyResourcesLabel", -1);
				final int alertLabel = intent.getIntExtra("AlertResourcesLabel", -1);
				final int alertCallWaitingLabel = intent.getIntExtra("AlertCallWaitingResourcesLabel", -1);
				final int alertNewCallWaitingLabel = intent.getIntExtra("AlertNewCallWaitingResourcesLabel", -1);
				final int callEndedResourcesLabel = intent.getIntExtra("EndCallLabel", -1);
				final int holdResourcesLabel = intent.getIntExtra("HoldLabel", -1);
				final int beginHoldLabel = intent.getIntExtra("BeginHoldLabel", -1);
				final int endHoldLabel = intent.getIntExtra("EndHoldLabel", -1);
				// These push fields are consumed and cleared by handleRegisterIntent, or the flag
				// is cleared by an incoming-alert event.
				VoXIPDefaultsInternal.callFromPush = intent.getBooleanExtra("CallFromPushLabel", false);
				VoXIPDefaultsInternal.pushCallId = intent.getStringExtra("callId");
				useWatchdog = intent.getBooleanExtra("UseWatchdogLabel", false);
				mediaManager = new VoXIPMediaManager(this, busyLabel, resLabel, resLabelCallWaiting, alertLabel, alertCallWaitingLabel,
						alertNewCallWaitingLabel, callEndedResourcesLabel, holdResourcesLabel, beginHoldLabel, endHoldLabel);
				telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			}
			// START_NOT_STICKY on both paths means the system does not recreate the service after
			// killing it.
			super.onStartCommand(intent, flags, startId);
			return Service.START_NOT_STICKY;
		}
	}
	
	@Override
	public void onTaskRemoved(final Intent rootIntent) {
		VoXIPLogger.LogScopeEnter();
		// Removing the app's task ends every active call before the platform's own handling.
		HangupAllCallsNative();
		super.onTaskRemoved(rootIntent);
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Kill the VoXIP engine.
	 * @param context the Android context
	 */
	public static void Kill(final Context context) {
		VoXIPLogger.LogScopeEnter();
		// The receiver runs shutdownService: it unregisters, waits, destroys the native engine and
		// calls stopSelf.
		final Intent intent = createActionIntent(context, VoXIP_DESTROY);
		context.sendBroadcast(intent);
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Set debug timer state
	 * @param enabled
	 */
	public static void setDebugTimers(final boolean enabled) {
		// Stored only in VoXIPDefaultsInternal.
		VoXIPDefaultsInternal.DebugTimers = enabled;
	}
	
	/**
	 * Set application name and package.
	 * @param name application name
	 * @param packageName package name
	 */
	public static void setApplicationId(final String name, final String packageName) {
		// These can replace the identity at any time. Because initAppIdentity only fills null
		// fields, values set before onCreate survive it.
		appName = name;
		applicationPackage = packageName;
	}
	
	/**
	 * Only has an effect below API level 14
	 * @param windowId version to use
	 */
	@Deprecated
	public static void setInstanceId(final eVoXIPVersion windowId) {
		// Below API level 14 the version is stored for VoXIPDefaults; on newer levels the call
		// does nothing.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			VoXIPLogger.LogDebug("setting version for old Android versions - " + windowId.getPrefix());
			VoXIPDefaults.oldAndroidVoXIPVersionSupport = windowId;			
		}
	}
	
	/**
	 * Same as setInstanceId(eVoXIPVersion); the instance name is ignored
	 * @param windowId version to use
	 * @param instanceName ignored
	 */
	@Deprecated
	public static void setInstanceId(final eVoXIPVersion windowId, final String instanceName) {
		// The instance name is not used; the call forwards only the version.
		setInstanceId(windowId);
	}
	
	/**
	 * Registers every action in the enum. An action added to the enum also needs a case in
	 * VoXIPIntentReceiver.onReceive, or it only reaches the default log.
	 */
	private IntentFilter buildIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		
		for (eVoXIPIntentActions intent : eVoXIPIntentActions.values()) {
			intentFilter.addAction(VoXIPDefaults.getIntentAction(intent));
		}
		return intentFilter;
	}

	/**
	 * Enable or disable developer mode in the native layer
	 * @param enabled
	 */
	public static void setDeveloperModeEnabled(final boolean enabled) {
		VoXIPLogger.LogScopeEnter("developerEnabled", Boolean.toString(enabled));
		// Goes to native code immediately, so the library must already be loaded.
		SetDeveloperModeEnableNative(enabled);
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Sets a bool to determine whether SMS logs should be censored (i.e. SMS content should be excluded from debug logs) or not
	 * @param shouldCensorSMS
	 */
	public static void setShouldCensorSMSLogs(final boolean shouldCensorSMS) {
		VoXIPLogger.LogScopeEnter("censoringEnabled", Boolean.toString(shouldCensorSMS));
		// Kept both in Java, for the callback's log censoring, and in native code.
		VoXIPDefaultsInternal.shouldCensorSMS = shouldCensorSMS;
		SetShouldCensorSMSLogsNative(shouldCensorSMS);
		VoXIPLogger.LogScopeExit();
	}
	
	public static void SetPlayVideoFromFileModeEnabled(final boolean isPlayVideoFromFileModeEnabled) {
		VoXIPLogger.LogScopeEnter("isPlayVideoFromFileModeEnabled", Boolean.toString(isPlayVideoFromFileModeEnabled));
		// Each of these file-mode setters forwards straight to native code on the caller's thread
		// and stores nothing in Java.
		SetPlayVideoFromFileModeEnabledNative(isPlayVideoFromFileModeEnabled);
		VoXIPLogger.LogScopeExit();
	}
	
	public static void SetPlayAudioFromFileModeEnabled(final boolean isPlayAudioFromFileModeEnabled) {
		VoXIPLogger.LogScopeEnter("isPlayAudioFromFileModeEnabled", Boolean.toString(isPlayAudioFromFileModeEnabled));
		SetPlayAudioFromFileModeEnabledNative(isPlayAudioFromFileModeEnabled);
		VoXIPLogger.LogScopeExit();
	}
	
	public static void SetRecordVideoToFileModeEnabled(final boolean isRecordingVideoToFileModeEnabled) {
		VoXIPLogger.LogScopeEnter("isRecordingVideoToFileModeEnabled", Boolean.toString(isRecordingVideoToFileModeEnabled));
		SetRecordVideoToFileModeEnabledNative(isRecordingVideoToFileModeEnabled);
		VoXIPLogger.LogScopeExit();
	}
	
	public static void SetRecordAudioToFileModeEnabled(final boolean isRecordingAudioToFileModeEnabled) {
		VoXIPLogger.LogScopeEnter("isRecordingAudioToFileModeEnabled", Boolean.toString(isRecordingAudioToFileModeEnabled));
		SetRecordAudioToFileModeEnabledNative(isRecordingAudioToFileModeEnabled);
		VoXIPLogger.LogScopeExit();
	}
	
	public static void SetVideoFileNameToSend(final String videoFileNameToSend) {
		VoXIPLogger.LogScopeEnter("videoFileName", videoFileNameToSend);
		// The file name is logged in full before it is passed to native code.
		SetVideoFileNameToSendNative(videoFileNameToSend);
		VoXIPLogger.LogScopeExit();
	}
	
	public static void SetAudioFileNameToSend(final String audioFileNameToSend) {
		VoXIPLogger.LogScopeEnter("audioFileName", audioFileNameToSend);
		SetAudioFileNameToSendNative(audioFileNameToSend);
		VoXIPLogger.LogScopeExit();
	}
	
	public static void SetVideoFileNameForRecording(final String videoFileNameForRecording) {
		VoXIPLogger.LogScopeEnter("videoFileName", videoFileNameForRecording);
		SetVideoFileNameForRecordingNative(videoFileNameForRecording);
		VoXIPLogger.LogScopeExit();
	}
	
	public static void SetAudioFileNameForRecording(final String audioFileNameForRecording) {
		VoXIPLogger.LogScopeEnter("audioFileName", audioFileNameForRecording);
		SetAudioFileNameForRecordingNative(audioFileNameForRecording);
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Set whether SIP will use TCP transport
	 * @param enabled
	 */
	public static void setTCP2Enabled(final boolean enabled) {
		VoXIPLogger.LogScopeEnter("tcpenabled", Boolean.toString(enabled));
		// Stored only, and sent to native code as the first argument of SetInitialParams.
		isTCPEnabled = enabled;
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Set whether SIP will use TLS transport
	 * @param enabled
	 */
	public static void setTLSEnabled(final boolean enabled) {
		VoXIPLogger.LogScopeEnter("tlsenabled", Boolean.toString(enabled));
		// Stored only; it reaches native code through SetInitialParams.
		isTLSEnabled = enabled;
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Set whether RED is enabled
	 * @param enabled
	 */
	public static void setRED2Enabled(final boolean enabled) {
		VoXIPLogger.LogScopeEnter("redEnabled", Boolean.toString(enabled));
		// Stored only; it reaches native code through SetInitialParams.
		isREDEnabled = enabled;
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Set the STUN server
	 * @param server
	 */
	public static void setStunServer(final String server) {
		VoXIPLogger.LogScopeEnter("server", server);
		// Stored only; initializeNative sends it as the STUN argument of SetInitialParams. The
		// address native code resolves comes back through getResolvedStunServerIP.
		stunServer = server;
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Set the test case number
	 * @param caseNumber
	 */
	public static void setTestCaseNumber(final String caseNumber) {
		VoXIPLogger.LogScopeEnter("caseNumber", caseNumber);
		// Stored only; initializeNative logs it and sends it through SetTestCaseNumberNative.
		testCaseNumber = caseNumber;
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Set whether ICE is used
	 * @param enabled
	 */
	public static void setICE2Enabled(final boolean enabled) {
		VoXIPLogger.LogScopeEnter("iceenabled", Boolean.toString(enabled));
		// Stored only; it reaches native code through SetInitialParams.
		isICEEnabled = enabled;
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Set desired SIP registration expiration in seconds
	 * @param seconds
	 */
	public static void setDesiredRegExpiration(final int seconds) {
		VoXIPLogger.LogScopeEnter("seconds", Integer.toString(seconds));
		// Stored only; initializeNative sends it through SetDesiredRegExpirationNative.
		desiredRegExpiration = seconds;
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Set whether call handoff feature should be enabled or disabled upon registration
	 * @param isCallHandoffEnabled
	 */
	public static void setCallHandoffEnabled(final boolean isCallHandoffEnabled) {
		VoXIPLogger.LogScopeEnter("callHandoffEnabled", Boolean.toString(isCallHandoffEnabled));
		// Stored only; it reaches native code through SetInitialParams.
		VoXIPDefaultsInternal.isCallHandoffEnabled = isCallHandoffEnabled;
		VoXIPLogger.LogScopeExit();
	}

	public static void setDNSResolveEnabled(boolean isDnsResolveEnabled) {
		VoXIPLogger.LogScopeEnter("dnsResolveEnabled", Boolean.toString(isDnsResolveEnabled));
		// Stored only; initializeNative sends it through SetDnsResolveEnabledNative.
		VoXIPDefaultsInternal.isDnsResolveEnabled = isDnsResolveEnabled;
		VoXIPLogger.LogScopeExit();
	}

	public static void setSendSolvidorLegacyCustomHeadersEnabled(boolean isSendSolvidorLegacyCustomHeadersEnabled) {
		VoXIPLogger.LogScopeEnter("sendSolvidorLegacyCustomHeadersEnabled", Boolean.toString(isSendSolvidorLegacyCustomHeadersEnabled));
		// Stores the legacy custom-headers flag, which initializeNative sends to native code.
		VoXIPDefaultsInternal.isSendSolvidorLegacyCustomHeadersEnabled = isSendSolvidorLegacyCustomHeadersEnabled;
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Set no audio timeout
	 * @param noAudioTimeout
	 */
	public static void setNoAudioTimeout(final int noAudioTimeout) {
		VoXIPLogger.LogScopeEnter("noAudioTimeout", Integer.toString(noAudioTimeout));
		// Stored only; it reaches native code through SetInitialParams.
		VoXIPDefaultsInternal.noAudioTimeout = noAudioTimeout;
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Set whether registration is used as the ready-for-call indication
	 * @param isUsingRegisterBasedReadyForCall
	 */
	public static void setUseRegisterBasedReadyForCall(boolean isUsingRegisterBasedReadyForCall) {
		VoXIPLogger.LogScopeEnter("isEnabled", Boolean.toString(isUsingRegisterBasedReadyForCall));
		// Stored only; initializeNative sends it through SetUseRegisterBasedReadyForCallNative.
		VoXIPDefaultsInternal.isUsingRegisterBasedReadyForCall = isUsingRegisterBasedReadyForCall;
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Set whether video is supported in the app
	 * @param enabled
	 */
	public static void setVideo2Enabled(final boolean enabled) {
		VoXIPLogger.LogScopeEnter("videoEnabled", Boolean.toString(enabled));
		// The stored flag still has to pass isDeviceVideoSupported in initializeNative before
		// video is enabled natively.
		isVideoEnabled = enabled;
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Enable or disable ISAC codec
	 * @param enabled
	 */
	public static void setISAC2Enabled(final boolean enabled) {
		VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
		// Used twice: initializeNative sends it, and on RegState_ReadyToRegister it decides
		// whether ISAC gets priority 99 or 0.
		ISACEnabled = enabled;
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Enable or disable OPUS codec
	 * @param enabled
	 */
	public static void setOPUS2Enabled(final boolean enabled) {
		VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
		// Used twice: initializeNative sends it, and on RegState_ReadyToRegister it gives opus
		// priority 100 or 0.
		OPUSEnabled = enabled;
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Enable or disable stereo OPUS codec
	 * @param enabled
	 */
	public static void setOPUSStereo2Enabled(final boolean enabled) {
		VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
		// Stored only; initializeNative sends it through SetOPUSStereoEnabledNative.
		OPUSStereoEnabled = enabled;
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Enables or disables background registration
	 *
	 * @param enabled the new value for backgroundRegistration (isBackgroundReg)
	 */
	public static void setBackgroundRegistration(final boolean enabled) {
		VoXIPLogger.LogScopeEnter("isBackgroundReg", Boolean.toString(enabled));
		// Stored and sent to native code at once. initializeNative later sends it again together
		// with the stored suppress flag and check interval.
		ServerAllowsBGReg = enabled;
		VoXIPDefaultsInternal.Log("setBackgroundRegistration", "callFromPush", false);
		SetBackgroundRegistrationNative(ServerAllowsBGReg);
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Replaces all three stored values and sends them to native code at once. These are the same
	 * values initializeNative would send.
	 */
	public static void setBackgroundRegistration(final boolean enabled, final boolean suppressUpdate, final int checkInterval) {
		VoXIPDefaultsInternal.Log("setBackgroundRegistration with params", enabled + "andSupressBGUpdate" + suppressUpdate + " withAnIntervalOf " + checkInterval, true);
		ServerAllowsBGReg = enabled;
		BGRegSupressUpdate = suppressUpdate;
		BGRegCheckInterval = checkInterval;
		VoXIPDefaultsInternal.Log("setBackgroundRegistration with params", "callFromPush", false);
		SetBackgroundRegistrationNativeAdditional(ServerAllowsBGReg, BGRegSupressUpdate, BGRegCheckInterval);
	}
	
	/**
	 * Enable or disable KEEPALIVE interval override
	 *
	 * @param enabled the new value for KAIntervalOverrideEnabled
	 */
	public static void setKAIntervalOverrideEnabled(final boolean enabled) {
		VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
		// Only stores the value in VoXIPDefaultsInternal.
		KAIntervalOverrideEnabled = enabled;
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Set the KEEPALIVE interval value
	 *
	 * @param interval the new value for KAInterval
	 */
	public static void setKAIntervalValue(final int interval) {
		VoXIPLogger.LogScopeEnter("interval", Integer.toString(interval));
		// Only stores the value in VoXIPDefaultsInternal.
		KAInterval = interval;
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Enable or disable iLBC codec
	 * @param iLBCEnabled
	 */
	public static void setiLBC2Enabled(final boolean iLBCEnabled) {
		VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(iLBCEnabled));
		// Used twice: initializeNative sends it, and on RegState_ReadyToRegister it gives iLBC
		// priority 98 or 0.
		VoXIPDefaultsInternal.iLBCEnabled = iLBCEnabled;
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Set local video view size
	 * @param width int
	 * @param height int
	 */
	public static void setLocalVideoViewSize(final int width,final int height ){
		VoXIPLogger.LogScopeEnter("width", Integer.toString(width), "height", Integer.toString(height));
		// Stores the size for the getters below and sends it to native code at once.
		localVideoViewWidth = width;
		localVideoViewHeight = height;
		
		SetlocalVideoViewSizeNative(localVideoViewWidth, localVideoViewHeight);
		VoXIPLogger.LogScopeExit();
	}
	
	public static int getLocalVideoViewWidth(){
		return localVideoViewWidth;
	}
	
	public static int getLocalVideoViewHeight(){
		return localVideoViewHeight;
	}
	
	/**
	 * Enable or disable PCMU codec
	 *
	 * @param enabled
	 */
	public static void setPCMU2Enabled(final boolean enabled) {
		VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
		// Used twice: initializeNative sends it, and on RegState_ReadyToRegister it gives PCMU
		// priority 1 or 0.
		PCMUEnabled = enabled;
		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Enable or disable AMR codec
	 *
	 * @param enabled 
	 */
	public static void setAMR2Enabled(final boolean enabled) {
		VoXIPLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
		// Only stores the value in VoXIPDefaultsInternal.
		AMREnabled = enabled;
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Configure the quality server
	 * @param type socket type
	 * @param server server address
	 * @param port PORT to connect to
	 * @param sendData whether data is sent to the quality server
	 */
	public static void setQualityServer(final String type, final String server, final int port, final boolean sendData) {
		VoXIPLogger.LogScopeEnter("server", server, "socketType", type);
		// All four values are stored and reach native code through the last four arguments of
		// SetInitialParams.
		QualityServerSocketType = type;
		QualityServer = server;
		QualityPort = port;
		QualityServerSendData = sendData;
		VoXIPLogger.LogScopeExit();
	}
	
	/**
	 * Start the camera
	 * @param index int
	 * @param width int
	 * @param height int
	 * @param rate int
	 */
	public static int StartCamera(final int index, final int width, final int height, final int rate) {
		// Returns the native result unchanged. Like the render helpers below, it calls native code
		// directly on the caller's thread.
		return StartCameraNative(index, width, height, rate);
	}
	
	/**
	 * Stop the camera object
	 * @param cameraId int
	 */
	public static void StopCamera(final int cameraId) {
		StopCameraNative(cameraId);
	}
	
	/**
	 * Call the function to stop rendering the remote video
	 * @param cameraId int
	 */
	public static void StopRemoteRender(final int cameraId) {
		StopRemoteRenderNative(cameraId);
	}
	
	/**
	 * Call the function to start rendering the remote video
	 * @param cameraId int
	 * @param surface Object
	 */
	public static void StartRemoteRender(final int cameraId, final Object surface) {
		StartRemoteRenderNative(cameraId, surface);
	}
	
	/**
	 * Call the function to start rendering the local video
	 * @param cameraId int
	 * @param surface Object
	 * @param zOder bool
	 * @param mirror bool
	 */
	public static void StartLocalRender(final int cameraId, final Object surface, final boolean zOder, final boolean mirror) {
		StartLocalRenderNative(cameraId, surface, zOder, mirror);
	}
	
	/**
	 * Call the function to stop rendering the local video
	 * @param cameraId int
	 */
	public static void StopLocalRender(final int cameraId) {
		StopLocalRenderNative(cameraId);
	}
	
    /**
     * Call the function to perform a crash
     */
	public static void CrashTest() {
		// Calls straight into native code.
		CrashTestNative();
	}

	/**
	 * Stops any playing media, unregisters, and waits on this object for up to one second before
	 * destroying the engine. Called from the receiver, it blocks the thread delivering broadcasts
	 * for that time unless something notifies this object.
	 */
	final void shutdownService() {
		VoXIPDefaultsInternal.Logi("InnerDestroy", "VOIPManagerAPI.InnerDestroy - begin");
		if (mediaManager != null) {
			mediaManager.stopPlaying();
		}
		
		UnRegisterNative();
		try {
			// wait releases the monitor while it waits. An InterruptedException just ends the
			// pause early, and teardown carries on.
			synchronized (this) {
				wait(1000);
			}
		} catch (final InterruptedException e) {
		}
		
		DestroyNative();
		VoXIPDefaultsInternal.Logi("InnerDestroy", "DestroyNative returned - calling stopSelf");
		// stopSelf leads to onDestroy. Clearing serviceCreated here makes onDestroy skip a second
		// native shutdown.
		stopSelf();
		serviceCreated = false;
		
		VoXIPDefaultsInternal.Logi("InnerDestroy", "VOIPManagerAPI.InnerDestroy - end");

	}
	
	public static void InCallAppToBackground(final Context context) {
		// The receiver sends two observer states in order: resigned-active, then background.
		final Intent intent = createActionIntent(context, VoXIP_GO_TO_BACKGROUND);
		context.sendBroadcast(intent);
	}	
	
	public static void InCallAppToForeground(final Context context) {
        // The receiver sends two observer states in order: foreground, then active.
        final Intent intent = createActionIntent(context, VoXIP_GO_TO_FOREGROUND);
		
		context.sendBroadcast(intent);
	}	

	/**
	 * Decides the starting audio route by priority. A pendingRoute other than -1 wins outright;
	 * otherwise nothing happens unless isCall or shouldAlwaysUseSpeaker is true. It needs both the
	 * media manager and the telephony manager, so it must run after onStartCommand.
	 */
	public static void setInitialCallAudioRoute(final String from, final boolean isCall, final boolean shouldAlwaysUseSpeaker, final int pendingRoute) {
		VoXIPDefaultsInternal.Logi("setInitialCallAudioRoute", "- begin from - " + from + ", video=" + shouldAlwaysUseSpeaker);
		if (pendingRoute != -1) {
			VoXIPDefaultsInternal.Log("setInitialCallAudioRoute", "User took control, routing [" + pendingRoute + "]", false);
			mediaManager.setAudioRoute(pendingRoute);
		} else {
			if (!isCall && !shouldAlwaysUseSpeaker) {				
				VoXIPDefaultsInternal.Log("setInitialCallAudioRoute", "Not in a call, no audio routing needed", false);
			} else 	{
				// Any cellular call state other than idle counts as a call in progress, and that
				// blocks the Bluetooth choice.
				final boolean isInGsmCall = (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE);
				
				VoXIPDefaultsInternal.Log("setInitialCallAudioRoute", "In a call, doing audio routing. isInGsmCall=" + isInGsmCall, false);
				logAudioState("setInitialCallAudioRoute1-" + from);
				// The checks run in order: wired headset gives route 0, then Bluetooth gives 2
				// when no cellular call is active, then a forced speaker gives 1, and otherwise
				// route 0. For example, a video call with no headset and no Bluetooth ends on
				// route 1.
				if (mediaManager.isWiredHeadsetOn()) {
					VoXIPDefaultsInternal.Log("setInitialCallAudioRoute", "audio routed through HEADPHONE", false);
					mediaManager.setAudioRoute(0);
				} else if (mediaManager.isBluetoothRouteAvailable() && (!isInGsmCall)) {
					VoXIPDefaultsInternal.Log("setInitialCallAudioRoute", "isBluetoothRouteAvailable", false);
					mediaManager.setAudioRoute(2);
				}
				else if (shouldAlwaysUseSpeaker) {
					VoXIPDefaultsInternal.Log("setInitialCallAudioRoute", "routing audio through SPEAKER for VIDEO CALL", false);
					mediaManager.setAudioRoute(1);
				} else {
					VoXIPDefaultsInternal.Log("setInitialCallAudioRoute", "audio routed through EARPIECE", false);
					mediaManager.setAudioRoute(0);
				}
				logAudioState("setInitialCallAudioRoute21-" + from);
			}
		}
		
		VoXIPDefaultsInternal.Logi("setInitialCallAudioRoute", "- end from - " + from);
}
	
	/**
	 * Create a Universally Unique Identifier number
	 * @return a Universally Unique Identifier
	 */
	public static String getUUID(){
		// A random type-4 UUID in its standard 36-character text form, used by MakeCall as the
		// call id.
		return UUID.randomUUID().toString();
	}
	
	public boolean getUseWatchdog() {
		return useWatchdog;
	}

	/**
	 * Each service instance tracks this separately. The first createAlertTimer builds a
	 * VoXIPAlertTimer, and later calls only stop its alarm.
	 */
	boolean alertTimerCreated = false;
	public void createAlertTimer() {
		// The log line records the elapsed-realtime clock whether a timer is created or not.
		VoXIPDefaultsInternal.Logi("VoXIPDeviceManager", "KeepAlive timer starting" + SystemClock.elapsedRealtime());

		if(!alertTimerCreated) {
			new VoXIPAlertTimer(this);
			alertTimerCreated = true;
		} else {
			VoXIPAlertTimer.stopAlarm();
		}
	}
	
	/** 
	 * Set default audio processing configuration
	 * @param config mobile audio processing configuration
	 */
	public static void SetAudioProcessingConfigDefault(final JSONObject config) {
		// Wraps the config under a "default" key, for example {"default": {...}}. A JSON failure
		// is only logged, and nothing is sent.
		JSONObject toSend = new JSONObject();
		
		try {
			toSend.put("default", config);
			
			SetAudioProcessingConfigNative(toSend.toString());
		} catch (final JSONException e) {
			VoXIPLogger.LogError("failed to set default audio processing config");
		}
	}
	
	/**
	 * Set default audio processing configuration for echo control and noise suppression,
	 * depending on which of them should be used on this device
	 */
	public static void SetAudioProcessingConfigDefault() {
		// Adds an echo-control section (mobile echo control disabled, mode 1) and a
		// noise-suppression section (enabled, mode 3), each only if
		// VoXIPNativeAudioProcessingManager says to use it. Nothing is sent when neither applies.
		boolean toSet = false;
		JSONObject config = new JSONObject();

		if (VoXIPNativeAudioProcessingManager.shouldUseAcousticEchoCanceler()) {
			try {
				JSONObject aec = new JSONObject();
				aec.put("echo_control_mobile_enable", false);
				aec.put("echo_control_mobile_mode", 1);

				config.put("echo_control_mobile", aec);

				toSet = true;
			} catch (final JSONException e) {
				VoXIPLogger.LogError("failed to set default aec");
			}
		}

		if (VoXIPNativeAudioProcessingManager.shouldUseNoiseSuppression()) {
			try {
				JSONObject ns = new JSONObject();
				ns.put("noise_suppression_enable", true);
				ns.put("noise_suppression_mode", 3);

				config.put("noise_suppression", ns);

				toSet = true;
			} catch (final JSONException e) {
				VoXIPLogger.LogError("failed to set default ns");
			}
		}

		// For example, with only noise suppression chosen, native code receives
		// {"default":{"noise_suppression":{"noise_suppression_enable":true,"noise_suppression_mode":3}}}.
		if (toSet) {
			SetAudioProcessingConfigDefault(config);
		}
	}
	
	/**
	 * Set override audio processing configuration
	 * @param config mobile audio processing configuration
	 */
	public static void SetAudioProcessingConfigOverride(final JSONObject config) {
		// Same as the default variant, but under an "override" key, sent to the same native entry
		// point.
		JSONObject toSend = new JSONObject();
		
		try {
			toSend.put("override", config);
			
			SetAudioProcessingConfigNative(toSend.toString());
		} catch (final JSONException e) {
			VoXIPLogger.LogError("failed to set override audio processing config");
		}
	}
	
	public static void SetAnswerIntersecting(final boolean answerIntersecting) {
		SetAnswerIntersectingNative(answerIntersecting);
	}

	/**
	 * Native entry points implemented by the library the static block loads; calling any of them
	 * without a successful load throws UnsatisfiedLinkError. The package-private ones are called
	 * directly by the receiver and the callback.
	 */
	static native void AnswerNative(String callId);

	static native void AnswerVideoNative(String callId);

	private static native void CameraOrientationChangedNative(int oldOrientation, int newOrientation, String callId);

	private static native void ChangeCameraNative(boolean isToBack, String callId);

	private static native void CrashTestNative();

	private static native void DestroyNative();

	static native void GetCurrentStateNative();

	public static native boolean GetLoudspeakerStatusNative();

	static native void GetQualityNative(String callId);

	static native void GetVideoQualityNative(String callId);

	private static native String GetVoxipVersionNative();

	private static native void HangupAllCallsNative();

	static native void HangupNative(String callId);

	static native void HoldNative(String callId, boolean hold);

	private static native void MakeCallNative(String callId, String number);

	private static native void MakeVideoCallNative(String callId, String number);

	static native void MoveCallToUIFrontNative(String callId, boolean isInFront);

	private static native void RegisterNative(String server, String port, String user, String pwd);

	static native void RegisterRequestNative();

	static native void RejectNative(String callId, int rejectReason);

	static native void SendDTMFNative(String dtmf, boolean shouldPlayDtmfSound, String callId);

	private static native void SetAnswerIntersectingNative(boolean answerIntersecting);

	private static native void SetAudioFileNameForRecordingNative(String audioFileName);

	private static native void SetAudioFileNameToSendNative(String audioFileNameToSend);

	private static native void SetAudioProcessingConfigNative(String jsonConfig);

	private static native void SetBackgroundRegistrationNative(boolean enabled);

	private static native void SetBackgroundRegistrationNativeAdditional(boolean enabled, boolean suppressUpdate, int checkInterval);

	static native void SetCallTimoutAlertNative(String callId, int secondsLeft, int alertSeconds);

	private static native void SetCallbackNative(JNIVoXIPCallBack jniclass);

	static native void SetCodecPriorityNative(String codecName, int priority);

	private static native void SetDesiredRegExpirationNative(int timeInSec);

	private static native void SetDeveloperModeEnableNative(boolean enabled);
	
	public static native void SetDeviceTypeOpenSlesNative(boolean openSles);

	private static native void SetDisplayNameNative(String displayName);

	private static native void SetDnsResolveEnabledNative(boolean isDnsResolveEnabled);

	private static native void SetILBCEnabledNative(boolean iLBCEnabled);

	private static native void SetISACEnabledNative(boolean ISACEnabled);

	/**
	 * Native code receives these arguments by position, so their order and types must stay in step
	 * with the implementation.
	 */
	private static native void SetInitialParams(boolean isTCPEnabled, boolean isTLSEnabled, boolean isICEEnabled, boolean isVideoEnabled, boolean isREDEnabled,
			String stunServer, boolean isCallHandoffEnabled, int noAudioTimeout, boolean isLogsEnabled, String QualityServerSocketType, String QualityServer,
			int QualityPort, boolean QualityServerSendData);

	private static native void SetInstanceId(int windowId);

	private static native void SetIsReceivingRemoteHoldMusicNative(boolean receivingHoldMusicFromRemote);

	private static native void SetMaxActiveCallsNative(int howmanyCalls);

	static native void SetMediaNative(int webRTC);

	static native void SetMergedCallEnabledNative(String callId, boolean enable);

	static native void SetMuteNative(String callId);

	private static native void SetOPUSEnabledNative(boolean OPUSEnabled);

	private static native void SetOPUSStereoEnabledNative(boolean OPUSStereoEnabled);

	private static native void SetPCMUEnabledNative(boolean PCMUEnabled);

	private static native void SetPlayAudioFromFileModeEnabledNative(boolean isPlayAudioFromFileModeEnabled);

	private static native void SetPlayVideoFromFileModeEnabledNative(boolean isPlayVideoFromFileModeEnabled);

	private static native void SetRecordAudioToFileModeEnabledNative(boolean isRecordingAudioToFileModeEnabled);

	private static native void SetRecordVideoToFileModeEnabledNative(boolean isRecordingVideoToFileModeEnabled);

	private static native void SetSendSolvidorLegacyCustomHeadersNative(boolean isSendSolvidorLegacyCustomHeadersEnabled);

	private static native void SetShouldCensorSMSLogsNative(boolean shouldCensorSMS);

	private static native void SetTestCaseNumberNative(String testCaseNumber);

	private static native void SetTreatAudioInterruptAsGsmNative(boolean treatAudioInterruptAsGsm);

	public static native void SetUpBreakpad(String directory);

	private static native void SetUseRegisterBasedReadyForCallNative(boolean isUsingRegisterBasedReadyForCall);

	static native void SetVideoEnvironmentParamsNative(Object androidContext, Object cameraSurface, Object videoSurface, boolean isIncomingCall);

	private static native void SetVideoFileNameForRecordingNative(String videoFileName);

	private static native void SetVideoFileNameToSendNative(String videoFileNameToSend);

	private static native void SetWifiMACNative(String macAddress);

	private static native void SetlocalVideoViewSizeNative(int width, int height);

	private static native int StartCameraNative(int index, int width, int height, int rate);

	private static native void StartLocalRenderNative(int cameraId, Object surface, boolean zOrder, boolean mirror);

	public static native void StartProfiling();

	private static native void StartRemoteRenderNative(int cameraId, Object surface);

	private static native void StartVideoNative(Object androidContext, String callId, Object videoSurface, Object cameraSurface);

	/**
	 * The first native call made by initializeNative; the callback is registered only after it.
	 */
	private static native void StartVoXIP(Object context, Object deviceObsv);

	private static native void StopCameraNative(int cameraId);

	private static native void StopLocalRenderNative(int cameraId);

	public static native void StopProfiling();

	private static native void StopRemoteRenderNative(int cameraId);

	private static native void StopVideoNative(String callId);

	static native void TransferCallNative(String callId, String transferNumber);

	static native void UnRegisterNative();

	private static native void UpdateSipServerNative(String server, String port, String username, String password);

	private static native void getIncomingCallNative(String callId);

	private static native void initVOIPServicesNative(String brand, String model, String device, String manufacturer, String platform, String osVersion, String appName, String appVersion);
	
	static {
		VoXIPLogger.SetContext("static load");
		VoXIPLogger.LogScopeEnter();

		VoXIPLogger.LogInfo("android.os.Build.VERSION.SDK_INT is " + android.os.Build.VERSION.SDK_INT);
		if (DeviceSpecific.ArchitectureValidForWebrtc()){
			VoXIPLogger.LogInfo("Loading VoXIP library");
			try {
				System.loadLibrary("VoXIP");
				VoXIPMediaManager.SetDeviceTypeOpenSles(false);
				
				String JavaBuild = "595";
				String NativeBuild;
				
				{
					// the native build number is the text between the parentheses of the version string
					final String voxipVersion = GetVoxipVersionNative();
					// For example, from "1.2 (595)" it takes "595", which matches. A version with
					// no '(' gives prefixPos 0, so the text is "" and the builds do not match.
					final int prefixPos = 1 + voxipVersion.indexOf('(');
					final int postfixPos = voxipVersion.indexOf(')');
					final String versionText = (prefixPos > 0 && postfixPos > 1 && postfixPos > prefixPos)
							? voxipVersion.substring(prefixPos, postfixPos)
							: "";
					VoXIPLogger.LogDebug("JavaBuild=" + JavaBuild + ", NativeBuild=" + versionText + ", voxipVersion=" + voxipVersion);
					NativeBuild = versionText;
				}
				
				// A load with a mismatched build leaves libraryLoaded false, so callers such as
				// getCurrentFrameworkVersion treat the library as not loaded.
				libraryLoaded = JavaBuild.equals(NativeBuild);
			} catch (final UnsatisfiedLinkError e) {
				// An UnsatisfiedLinkError is caught and logged, so class loading still succeeds
				// with libraryLoaded false.
				libraryLoaded = false;
				VoXIPLogger.LogCritical("Loading VoXIP library Failed: " + e.getMessage());
			}
		} else {
			// On an unsupported architecture the library is never loaded, and libraryLoaded stays
			// false.
			VoXIPLogger.LogError("ERROR!!! Unsupported Architecture!!");
		}

		VoXIPLogger.LogScopeExit();
		VoXIPLogger.SetContext(null);
		// These values are set here as well, so a ReRegister made before any onCreate meets the
		// sentinel instead of a null server.
		registrationServer = "Unregistered";
		registrationPort = "";
		registrationUsername = "";
		registrationPassword = "";

	}

	// Handle headset plug state changes
	static class HeadsetPlugReceiver
	extends BroadcastReceiver
	{
		final VoXIPService service;

		HeadsetPlugReceiver(VoXIPService service) {
			this.service = service;
		}

		/**
		 * Reacts only to ACTION_HEADSET_PLUG, with a state that defaults to 0. It records the
		 * state in HeadsetState and injects it as a headset-change event through SetHeadsetState.
		 */
		public void onReceive(Context context, Intent receivedIntent) {
			if(receivedIntent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				int state = receivedIntent.getIntExtra("state", 0);
				VoXIPDefaultsInternal.Logi("Headset connected: ", "state:" +
						    state + " name:" +
						    receivedIntent.getStringExtra("name") +
						    " HasMic:" +
						    receivedIntent.getIntExtra("microphone", 0) + 
						    " At time:" + SystemClock.uptimeMillis());

				VoXIPDefaultsInternal.HeadsetState = state;
				VoXIPService.SetHeadsetState(context, VoXIPDefaultsInternal.HeadsetState);
			}
		}
	}

	static class InitServicesTask
	extends AsyncTask<Void, Void, Void>
	{
		final VoXIPService service;

		InitServicesTask(VoXIPService service) {
			this.service = service;
		}

		/**
		 * Holds a full Wi-Fi lock, created once and acquired only if it is not already held, so
		 * repeated init tasks do not stack acquires. It then runs native initialisation.
		 */
		protected Void doInBackground(Void... parameters) {
			// This part will be run on a background thread
			service.wifiManager = (WifiManager)service.getSystemService(Context.WIFI_SERVICE);
			if (service.wifiLock == null) {
				service.wifiLock = service.wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "tmp_VoXIP-WifiLock");
			}
			if (!service.wifiLock.isHeld()) {
				service.wifiLock.acquire();
			}
			service.initializeNative(service.getApplicationContext());
			return null;
		}

		/**
		 * Builds each manager only if it is missing, so a repeat VoXIP_INIT keeps the existing
		 * ones. The headset receiver is registered only along with a new device manager, so it is
		 * never registered twice.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			//this part will be run on the UI thread
			// Init the connectivityManager and DeviceManager
			if (VoXIPService.connectivityManager == null) {
				VoXIPDefaultsInternal.Log("", "VoXIPConnectivityManager init", false);
				VoXIPService.connectivityManager = new VoXIPConnectivityManager(service);
			}
			if (VoXIPService.deviceManager == null) {
				VoXIPDefaultsInternal.Log("", "VoXIPDeviceManager init", false);
				VoXIPService.deviceManager = new VoXIPDeviceManager(service);
				service.registerReceiver(service.headsetStateReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
			}
			VoXIPDefaultsInternal.Logi("", "VoXIPService.InnerInitVOIPServices - end");
		}
	}

	/**
	 * Native code holds this object through SetCallbackNative. The three SendMessage overloads
	 * lock the same private object; the byte[] and no-data forms re-enter it, which Java allows,
	 * and funnel into the String form.
	 */
	public static class JNIVoXIPCallBack {
		final VoXIPService service;
		private final Object lock;

	    /**
	     * Decodes the payload as UTF-8. Any failure, including a null array, is logged and the
	     * event is dropped without being rebroadcast.
	     */
	    public void SendMessage(int msg, byte[] data) {
	        synchronized (lock) {
	            String arg = "";
	            try {
	                arg = new String(data, "UTF-8");
	            }catch (Exception e){
	            	VoXIPLogger.LogError("couldn't parse byte[] as string", e);
	            	return;
	            }
	            SendMessage(msg, arg);
	        }
	    }

		/**
		 * Sets the log context, updates shared state and timers for the codes it knows, and always
		 * rebroadcasts the event to the app at the end.
		 */
		public void SendMessage(int msg, String args) {
			synchronized (lock) {
				try{
					// getState may throw for a code with no matching state; the log context is
					// then cleared instead.
					VoXIPLogger.SetContext(eVoipState.getState(msg).toString());
				}catch (Exception e){
					VoXIPLogger.SetContext(null);
				}

				// New-message payloads are censored before they are logged, though the uncensored
				// text is still rebroadcast.
				if(msg == eVoipState.MessageState_NewMessage.getCode()){
					VoXIPLogger.LogScopeEnter("inMsg",Integer.toString(msg),"data", VoXIPSMSUtils.censorJsonSMS(args));
				}else{
					VoXIPLogger.LogScopeEnter("inMsg",Integer.toString(msg),"data", args);
				}

				// Stores the resolved STUN address, or starts or stops the alert alarm according
				// to the registration stage.
				if(msg == eVoipState.DeviceState_StunResolved.getCode()) {
					VoXIPLogger.LogDebug("VoXIPEventDeviceState_StunResolved with " + args);
					VoXIPDefaultsInternal.resolvedStunIP = args;
				} else if(msg == eVoipState.RegState_ReadyToRegister.getCode()) {
					VoXIPLogger.LogDebug("Ready for register - Removing Alert");
					VoXIPAlertTimer.stopAlarm();    	
				} else if(msg == eVoipState.RegState_DoingReinit.getCode()) {
					VoXIPLogger.LogDebug("In Reinit - Setting Alert");
					VoXIPAlertTimer.startAlarmForReinit();
				} else if(msg == eVoipState.RegState_FailedToInit.getCode()) {
					VoXIPLogger.LogDebug("Failed to init - Setting Alert");
					VoXIPAlertTimer.startAlarmForFailureCheck();
				}

				// Priorities are set on each ReadyToRegister. A disabled codec gets 0 and PCMA
				// always gets 0; enabled codecs rank opus 100, ISAC 99, iLBC 98 and PCMU 1.
				if(msg == eVoipState.RegState_ReadyToRegister.getCode()) {
					    VoXIPService.SetCodecPriorityNative("PCMA",0);
						VoXIPService.SetCodecPriorityNative("ISAC",	(VoXIPDefaultsInternal.ISACEnabled == false) ? 				0 : 99);
						VoXIPService.SetCodecPriorityNative("iLBC",	(VoXIPDefaultsInternal.iLBCEnabled == false) ? 				0 : 98);
						VoXIPService.SetCodecPriorityNative("PCMU",	(VoXIPDefaultsInternal.PCMUEnabled == false) ? 				0 : 1);

						VoXIPService.SetCodecPriorityNative("opus",	(VoXIPDefaultsInternal.OPUSEnabled == false) ? 				0 : 100);
					}

				// Expects JSON string fields, for example {"Expiry":"3600","ResetKATimer":"true"}.
				// That stores expiry 3600 and restarts the register alarm for 3600; with "false"
				// only the expiry is stored.
				if(msg == eVoipState.RegState_Registered.getCode()) {
				    try {

				    	VoXIPLogger.LogDebug("Registered - Setting Alert");
				    	JSONObject jsonObject   =   new JSONObject(args);
				    	int expiryTime  =   Integer.parseInt(jsonObject.getString("Expiry"));
				    	boolean resetKATimer    =   Boolean.parseBoolean(jsonObject.getString("ResetKATimer"));

						VoXIPDefaultsInternal.expiry = expiryTime;
						if (resetKATimer) {
				    	    VoXIPAlertTimer.startAlarmForRegister(expiryTime);  
				    	}

				    } catch (JSONException e) {
						VoXIPLogger.LogError("Registered - exception in json", e);
				    }

				}else if ((msg == eVoipState.RegState_UnRegistered.getCode()) || (msg == eVoipState.RegState_UnRegisteredErr.getCode()) || (msg == eVoipState.RegState_UnRegistering.getCode())) {
					// Any of the three unregistered states clears isRegistered.
					VoXIPDefaultsInternal.isRegistered = false;
				}

				// An unregister error stops the alarm. Any incoming alert clears callFromPush, so
				// handleRegisterIntent will not fetch the pushed call again.
				if(msg == eVoipState.RegState_UnRegisteredErr.getCode()) {
					VoXIPDefaultsInternal.Logi("VoXIPService", "Got Unregistered:" + SystemClock.elapsedRealtime());
					VoXIPAlertTimer.stopAlarm();    	
				}else if(
						(msg == eVoipState.CallState_AlertIncoming.getCode()) 			||
						(msg == eVoipState.CallState_AlertIncomingOffnet.getCode()) 	||
						(msg == eVoipState.CallStateVideo_AlertIncomingVideo.getCode())) {
					VoXIPDefaultsInternal.callFromPush = false;
				} 

				// route 2 is bluetooth, -1 is unknown
				if ( msg == eVoipState.CallState_BluetoothOff.getCode() && VoXIPService.mediaManager.getAudioRoute() == 2){
					VoXIPLogger.LogInfo("bluetooth disconnected, set audio route to unknown");	
					VoXIPService.mediaManager.setAudioRoute(-1);
				}

				// On a critical failure every Java thread's stack trace is logged at warning
				// level, before the event is rebroadcast.
				if (msg == eVoipState.DeviceState_CriticalFailure.getCode()){
					Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
					VoXIPLogger.LogWarn("Threads Stack Traces:");
					for (Map.Entry<Thread, StackTraceElement[]> thread : threads.entrySet()) {
						VoXIPLogger.LogWarn("--Thread:"+thread.getKey().getId()+":"+thread.getKey().getName());
						for (StackTraceElement stack : thread.getValue()){
							VoXIPLogger.LogWarn("-----:"+stack.toString());
						}
					}
				}

				// Rebroadcast runs after the state updates above, so app listeners see statics
				// such as resolvedStunIP already set.
				service.broadcastEvent(msg, args);
				VoXIPLogger.LogScopeExit();
			}
		}

		public void SendMessage(int msg) {
			synchronized (lock) {
				VoXIPLogger.LogScopeEnter("inMsg", Integer.toString(msg));
				// Events with no payload are forwarded with the text "no data".
				SendMessage(msg, "no data");
				VoXIPLogger.LogScopeExit();
			}
		}

		/**
		 * Native code schedules and cancels timers through these methods. They delegate to
		 * TimerWrapper, which exists from onCreate until the end of onDestroy.
		 */
		public int timerSchedule(int id, int time) {
			return TimerWrapper.schedule(id, time);
		}

	    public int timerCancel(int id) {
			return TimerWrapper.cancel(id);
		}

		public int destroyHeap(int id) {
			return TimerWrapper.destroyHeap(id);
		}

		public int stopTimerThreads() {
			return TimerWrapper.stopTimerThreads();
		}

		public JNIVoXIPCallBack(VoXIPService service) {
			this.service = service;
			lock = new Object();
		}  
	}

	static class VoXIPIntentReceiver extends BroadcastReceiver {
	  final VoXIPService service;

	  VoXIPIntentReceiver(VoXIPService service)
	  {
	    this.service = service;
	  }
	  /**
	   * Dispatches the service's intent actions to the service and the native layer.
	   */
	  @Override
	  public void onReceive(Context context, Intent intent) {
	    // Runs on the thread delivering broadcasts. The action name is mapped back to its enum
	    // value and dispatched, mostly straight to native methods.
	    String intentAction = intent.getAction();
	    eVoXIPVersion.eVoXIPIntentActions Action = VoXIPDefaults.getActionFromName(intentAction);
	    VoXIPLogger.SetContext(Action.toString());
	    VoXIPDefaultsInternal.Log("VoXIPService.VoXIPIntentReceiver","Begin, intentAction = " + intentAction + " Action = " + Action,false);

	    switch (Action) {
	      case VoXIP_INIT:
	      {
	        // Re-runs native initialisation. Existing managers are kept by onPostExecute.
	        new InitServicesTask(service).execute();
	        break;
	      }
	      case VoXIP_DESTROY:
	      {
	        // Stops the service through stopSelf; onDestroy then skips the native teardown that
	        // has already run.
	        service.shutdownService();
	        break;
	      }
	      case VoXIP_REGISTER: {
	        service.handleRegisterIntent(intent);
	        break;
	      }
	      case VoXIP_UNREGISTER: {
	        VoXIPService.UnRegisterNative();
	        break;
	      }
	      case VoXIP_REGISTER_REQUEST: {
	        VoXIPService.RegisterRequestNative();

	        // Releases the wake lock that RegisterRequest acquired, only after the native request
	        // returns.
	        VoXIPService.releaseWakeLock();

	        break;
	      }
	      case VoXIP_MAKE_CALL:
	        service.handleMakeCallIntent(intent, false);
	        break;
	      case VoXIP_MAKE_VIDEO_CALL:
	        service.handleMakeCallIntent(intent, true);
	        break;
	      case VoXIP_SET_CALL_TIMEOUT: {
	        String callID = intent.getStringExtra("callId");
	        // A missing secondsLeft becomes 999999 and a missing alertSeconds becomes 0.
	        int secondsLeft = intent.getIntExtra("secondsLeft", 999999);
	        int alertSeconds = intent.getIntExtra("alertSeconds", 0);
	        VoXIPService.SetCallTimoutAlertNative(callID, secondsLeft, alertSeconds);
	        break;
	      }
	      case VoXIP_SETDISPLAYNAME: {
	        service.handleSetDisplayName(intent);
	        break;
	      }
	      case VoXIP_MOVE_CALL_TO_UI_FRONT: {
	        String callID = intent.getStringExtra("callId");
	        // A missing flag is treated as "in front".
	        boolean IsInFront = intent.getBooleanExtra("isInFront", true);
	        VoXIPService.MoveCallToUIFrontNative(callID, IsInFront);
	        break;
	      }
	      case VoXIP_HOLD:
	        // A missing hold flag means false, so the call is taken off hold.
	        String myCallID = intent.getStringExtra("callId");
	        boolean hold = intent.getBooleanExtra("hold", false);
	        VoXIPService.HoldNative(myCallID, hold);
	        break;
	      case VoXIP_VIDEO_SET_ENV_PARAM:
	       service.handleVideoSetEnvParams(intent);
	       break;
	      case VoXIP_VIDEO_STATE_CHANGE:
	       service.handleVideoStateChange(intent);
	       break;
	      case VoXIP_VIDEO_CHANGE_CAMERA:
	       service.handleChangeCamera(intent);
	       break;
	      case VoXIP_VIDEO_CAMERA_ORIENTATION_CHANGED:
	        service.handleCameraOrientation(intent);
	       break;
	      case VoXIP_GET_CALL_QUALITY: {
	       String callID = intent.getStringExtra("callId");
	       VoXIPService.GetQualityNative (callID);
	        break;
	      }
	      case VoXIP_GET_VIDEO_CALL_QUALITY:
	       String callID2 = intent.getStringExtra("callId");
	       VoXIPService.GetVideoQualityNative (callID2);
	       break;
	      case VoXIP_ANSWER: {
	        VoXIPService.AnswerNative(intent.getStringExtra("callId"));
	        break;
	      }
	      case VoXIP_ANSWER_VIDEO: {
	        VoXIPDefaultsInternal.Log("VoXIPService.VoXIPIntentReceiver","isInAVideoCall = true", false);
	        // Defaults to true, so only an explicit false gives native code null surfaces. Neither
	        // AnswerVideo overload sends false.
	        final boolean hasSurfacesInfo = intent.getBooleanExtra("hasSurfacesInfo", true);
	        if(hasSurfacesInfo)
	            VoXIPService.SetVideoEnvironmentParamsNative(VoXIPDefaults.androidContext, VoXIPDefaults.cameraSurface, VoXIPDefaults.videoSurface, false);
	        else    
	            VoXIPService.SetVideoEnvironmentParamsNative(VoXIPDefaults.androidContext, null, null, false);
	        VoXIPService.AnswerVideoNative(intent.getStringExtra("callId"));
	        break;
	      }
	      case VoXIP_TRANSFER_CALL: {
	        String callID = intent.getStringExtra("callId");
	        String TransferNumber = intent.getStringExtra("TransferNumber");
	        VoXIPService.TransferCallNative(callID, TransferNumber);
	        break;
	      }
	      case VoXIP_MERGED_CALL_ENABLE: {
	        String callID = intent.getStringExtra("callId");
	        boolean MergedCallEnable = intent.getBooleanExtra("MergedCallEnable", false);
	        VoXIPService.SetMergedCallEnabledNative(callID, MergedCallEnable);
	        break;
	      }
	      case VoXIP_HANGUP:
	        boolean isDeleteMessageFromIVR = intent.getBooleanExtra("isDeleteMessageFromIVR", false);
	        // The IVR flag replaces the hangup with the DTMF digit "D", played without sound, on
	        // that call.
	        if(isDeleteMessageFromIVR) {
	            VoXIPService.SendDTMFNative("D", false, intent.getStringExtra("callId"));
	        } else {
	            VoXIPService.HangupNative(intent.getStringExtra("callId"));
	        }
	        break;
	      case VoXIP_REJECT: {
	        String str = intent.getStringExtra("callId");
	        // A missing reason becomes 0.
	        int rejectReason = intent.getIntExtra("rejectReason", 0);
	        VoXIPService.RejectNative(str, rejectReason);
	        break;
	      }
	      case VoXIP_SETMUTE:
	        VoXIPService.SetMuteNative(intent.getStringExtra("callId"));
	        break;
	      case VoXIP_DTMF:
	        service.handleSendDtmf(intent);
	        break;
	      case VoXIP_START_FOREGROUND: {
	        service.startForegroundService();
	        break;
	      }
	      case VoXIP_STOP_FOREGROUND:
	        service.stopForegroundService();
	        break;
	      case VoXIP_GO_TO_BACKGROUND:{
	          // The background states are sent in order: resigned-active, then background.
	          service.observer.UpdateObserver(VoXIPDefaults.VxApplicationState.VXAS_RESIGNED_ACTIVE.value());
	          service.observer.UpdateObserver(VoXIPDefaults.VxApplicationState.VXAS_BACKGROUND.value());
	        break;
	      }
	      case VoXIP_GO_TO_FOREGROUND: {
	          // The foreground states are sent in order: foreground, then active.
	          service.observer.UpdateObserver(VoXIPDefaults.VxApplicationState.VXAS_FORGROUND.value());
	          service.observer.UpdateObserver(VoXIPDefaults.VxApplicationState.VXAS_ACTIVE.value());
	        break;
	      }
	      // audio routes: 0 = earpiece, 1 = speaker, 2 = bluetooth
	      case VoXIP_AUDIOBLUETOOTH: 
	            // The Java route and the native route are set to the same number, one after the
	            // other, and both need the media manager.
	            VoXIPService.mediaManager.setAudioRoute(2);
	            VoXIPService.SetMediaNative(2);
	            break;
	      case VoXIP_AUDIOEARPIECE: 
	            VoXIPService.mediaManager.setAudioRoute(0);
	            VoXIPService.SetMediaNative(0);
	            break;
	      case VoXIP_AUDIOSPEAKER: 
	            VoXIPService.mediaManager.setAudioRoute(1);
	            VoXIPService.SetMediaNative(1);
	            break;
	      case VoXIP_CURRENTSTATE: 
	            // Routes 0, 1 and 2 each produce one event. Any other value, such as the -1 set
	            // when Bluetooth drops, is only logged.
	            boolean onlyAudioState = intent.getBooleanExtra("OnlyAudioState", false);
	            int audioRoute = VoXIPService.mediaManager.getAudioRoute();
	            if(audioRoute == 1) {
	                VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_SpeakerOn.getCode());
	            } else if(audioRoute == 2) {
	                VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_BluetoothOn.getCode());
	            } else if(audioRoute == 0) {
	                VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_EarpieceOn.getCode());
	            } else {
	                VoXIPDefaultsInternal.Log("VoXIPService.VoXIPIntentReceiver","VoXIP_CURRENTSTATE: Unknown Audio Route at this stage", false);
	            }
	            // The full reply also reports Bluetooth availability with the payload "State" and
	            // proximity from isScreenLock, then asks native code for its own state.
	            if(!onlyAudioState) {
	                if(VoXIPService.mediaManager.isBluetoothRouteAvailable()) {
	                    VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.DeviceState_BluetoothEnabled.getCode(), "State");
	                } else {
	                    VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.DeviceState_BluetoothDisabled.getCode(), "State");
	                }
	                if (VoXIPDefaultsInternal.isScreenLock) {
	                    VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.Proximity_On.getCode());
	                } else {
	                    VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.Proximity_Off.getCode());
	                }
	                VoXIPService.GetCurrentStateNative();
	            }
	            break;
	      case VoXIP_UPDATE_SIP_SERVER:
	        service.handleUpdateSipServer(intent);
	        break;
	      default: {
	        // Any action with no case, including ones added to the enum later, is only logged.
	        VoXIPDefaultsInternal.Log("VoXIPService.VoXIPIntentReceiver","unknown action: " + Action,false);
	      }
	    }
	  }
	}
}
