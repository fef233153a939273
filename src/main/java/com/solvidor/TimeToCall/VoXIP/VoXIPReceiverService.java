/*
 * Turns the VoIP engine's event broadcasts into call-state changes, user notifications and
 * app-wide broadcasts. start() registers a process-wide receiver that restarts this service with
 * each broadcast's extras. onStartCommand then decodes the integer msg into an eVoipState and uses
 * parseCallData to match the data JSON's CID against the tracker's active or waiting call. It then
 * dispatches per event: it updates hold flags, launches EventTask for registration and alert
 * events, drives CallNotifier, and on idle events promotes the waiting call or broadcasts
 * end-of-call actions built by HandleLastCallEnded. The static ARS flags and check time outlive
 * service instances; onCreate and resetState clear them, and each handled intent is rebroadcast as
 * Internal_VoXIP_Event.
 */
package com.solvidor.TimeToCall.VoXIP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.solvidor.TimeToCall.Activities.IncomingCall;
import com.solvidor.TimeToCall.Activities.Rating;
import com.solvidor.TimeToCall.Analytics;
import com.solvidor.TimeToCall.HoldReason;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.SolvidorMobile;
import com.solvidor.TimeToCall.SyncService;
import com.solvidor.TimeToCall.TTCNotificationService;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.VOIPManagerAndroid.VoXIPDefaults;
import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.components.SolvidorService;
import com.solvidor.infrastructure.config.RemoteConfig;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class VoXIPReceiverService extends SolvidorService{
	/**
	 * Listens for the "ACTIVITY_FINISHING" action; registered in onCreate and set to null after
	 * unregistering in onDestroy, so it is unregistered only once.
	 */
	private ActivityFinishReceiver activityFinishReceiver = null;
	
    private Handler handler;
    
    /**
     * Static, so they survive between service instances; while true, the matching registration
     * event no longer starts an EventTask.
     */
    static boolean arsRequestedReady = false;
    static boolean arsRequestedRegistered = false;
    /**
     * Epoch zero makes the first RegState_BGRegStatus see an enormous number of minutes since the
     * last check, so the interval test passes.
     */
    static Date lastArsCheckTime = new Date(0);
    
    /**
     * At most one call-end timer task is tracked; a newer call end cancels the previous one before
     * starting its own.
     */
    private CallTimerTask callTimerTask;
    /**
     * Kept so that a later idle event can wait for the incoming-alert task before reading call
     * state.
     */
    private AsyncTask<Void, Void, Void> alertIncomingTask = null;
    
    @Override
    public void onCreate() {
		Logger.getInstance().debug(LogCategory.VoXIP, "VoXIPReceiverService: onCreate");
		super.onCreate();
		// Static state is reset here because a new service instance means earlier requests no
		// longer count.
		arsRequestedReady = false;
		arsRequestedRegistered = false;
		
		handler = new Handler();
		lastArsCheckTime = new Date(0);

        IntentFilter filterActivity = new IntentFilter();
        filterActivity.addAction("ACTIVITY_FINISHING");
        activityFinishReceiver = new ActivityFinishReceiver(this);
        // From API 33 a receiver registered at runtime must state whether it is exported; older
        // platforms take no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(activityFinishReceiver, filterActivity, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(activityFinishReceiver, filterActivity);
        }
        
    }

	@Override
	public void onDestroy() {

		if (activityFinishReceiver != null){
			// The field is nulled after unregistering, so a second onDestroy does not unregister
			// again.
			unregisterReceiver(activityFinishReceiver);
			activityFinishReceiver = null;
		}

		super.onDestroy();
	}
	@Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
	
    /** Forwards the engine's broadcasts to this service; registered once by start(). */
    private static BroadcastReceiver engineReceiver = null;

    /**
     * Makes the engine's event broadcasts (extras msg, data) reach this service, which starts
     * with the first of them.
     */
    public static synchronized void start() {
    	// Idempotent: the static receiver is registered once per process, and synchronized stops
    	// two threads registering twice.
    	if (engineReceiver != null) {
    		return;
    	}
    	Context context = SolvidorMobile.getInstance();
    	engineReceiver = new BroadcastReceiver() {
    		@Override
    		public void onReceive(Context context, Intent intent) {
    			// Every engine broadcast becomes one onStartCommand call, carrying the same msg
    			// and data extras.
    			context.startService(new Intent(context, VoXIPReceiverService.class).putExtras(intent));
    		}
    	};
    	IntentFilter filter = new IntentFilter(VoXIPDefaults.getIntentFilter());
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    		context.registerReceiver(engineReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    	} else {
    		// Before API 33 the receiver is guarded by a permission, so only senders holding it
    		// can deliver.
    		context.registerReceiver(engineReceiver, filter, context.getPackageName() + ".permission.VOXIP", null);
    	}
    }

    /**
     * Clears the static ARS state, so the next registration events and background status check
     * trigger ARS requests again.
     */
    public static void resetState(){
    	Logger.getInstance().debug(LogCategory.VoXIP, "VoXIPReceiverService: clear");
    	arsRequestedReady = false;
		arsRequestedRegistered = false;
		lastArsCheckTime = new Date(0);
    }
    
    /**
     * Parses the data JSON into a ParsedCallData snapshot. isValid is false when data is null or
     * empty, is not JSON, or lacks CID (getString throws). A missing Param only leaves param null.
     * For example, {"CID":"a","Param":"State"} with active call id "a" yields call = active call,
     * isActiveCall true and isStateParam true, because the comparison ignores case.
     */
    public static ParsedCallData parseCallData(String data) {
    	String param = null;
		JSONObject json = null;
		String callId = null;
		CallInfo call = null;
		boolean isActiveCall = false;
		boolean isValid = true;
		boolean isStateParam = false;
		// Taken before parsing, so it reflects the tracker at the moment this event is read.
		boolean hasWaitingCall = AppTracker.getInstance().waitingCall != null;
		
		if(data != null && !data.isEmpty()) {
			// Parse data string
			try {
				json = new JSONObject(data);
				callId = json.getString("CID");
				
				// Get the call object this event refers to using the callId extracted from
				// the intent message.
				if (AppTracker.getInstance().activeCall != null && callId.equals(AppTracker.getInstance().activeCall.id)) {
					call = AppTracker.getInstance().activeCall;
					isActiveCall = true;
				} else if (hasWaitingCall && callId.equals(AppTracker.getInstance().waitingCall.id)) {
					call = AppTracker.getInstance().waitingCall;
				} else {
					// An unmatched CID leaves call null but isValid true; callers check call
					// themselves.
					Logger.getInstance().error(LogCategory.VoXIP, "VoXIPReceiveService.onStartCommand No call object for call ID:"+callId);
				}
				if(call != null)
				{
					call.logState("VoXIPReceiveService.onStartCommand");
				}
			} catch (JSONException e) {
				isValid = false;
			}
			
			// Read the Param field, only when the call ID could be parsed
			if(isValid && json != null) {
				try{
					param = json.getString("Param");
					if(param != null && param.equalsIgnoreCase("state")) {
						isStateParam = true;
					}
					
				} catch (JSONException e) {
				}
			}
		}else{
			isValid = false;
		}
		
		ParsedCallData parsed = new ParsedCallData();
		parsed.param = param;
		parsed.json = json;
		parsed.callId = callId;
		parsed.call = call;
		parsed.isActiveCall = isActiveCall;
		parsed.isValid = isValid;
		parsed.isStateParam = isStateParam;
		parsed.hasWaitingCall = hasWaitingCall;
		
		return parsed;
    }
    
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	Logger.getInstance().verbose(LogCategory.VoXIP, "Service %1$s %2$s", "VoXIPReceiverService",String.format("onStartCommand Flags[%1$s] StartID[%2$s]", flags, startId));

		// A null intent skips dispatch and the rebroadcast entirely.
		if(intent == null){
			Logger.getInstance().info(LogCategory.VoXIP, "VoXIPReceiveService.onStartCommand: got a null intent");
		}else{
			// A missing msg extra reads as -1 before it is converted to an event.
			int data_intent = intent.getIntExtra("msg", -1);

			// Create an enum event from the event code
			eVoipState event = eVoipState.getState(data_intent);
			
			String data = intent.getStringExtra("data");

			Logger.getInstance().log("VoXIPReceiveService.onStartCommand Event:[" + event + "]");
			
			ParsedCallData parsedData = parseCallData(data);
			String param = parsedData.param;
			JSONObject json = parsedData.json;
			String callId = parsedData.callId;
			CallInfo call = parsedData.call;
			boolean isActiveCall = parsedData.isActiveCall;
			boolean isValid = parsedData.isValid;
			boolean isStateParam = parsedData.isStateParam;
			boolean hasWaitingCall = parsedData.hasWaitingCall;

			// The data is masked before logging so its Text field never reaches the log.
			Logger.getInstance().debug(LogCategory.VoXIP, "VoXIPReceiverService.onStartCommand KEY_DATA:[" + maskSensitiveText(data)+ "]");
			
			// Both labelled and plain breaks leave the switch and fall through to the rebroadcast
			// below, so every event is forwarded even when it is rejected or ignored.
			outSwitch:
				switch (event)
				{
				// The new call is rejected only when there is an active call that is offnet with
				// billed equal to 0; otherwise it falls through to normal alert handling.
				case CallState_AlertIncomingOffnet:
					// If there is an active call that is a paid service, reject this new paid call.
					if ((AppTracker.getInstance().activeCall != null && !AppTracker.getInstance().activeCall.isOnnet && AppTracker.getInstance().activeCall.billed == 0)){
						Logger.getInstance().log("VoXIPReceiverService incoming and active calls are paid, rejecting incoming call");
						CallHandler.rejectCall(this,callId);  
						break outSwitch;
					}
					// fall through
				case CallState_AlertIncoming:
				case CallStateVideo_AlertIncomingVideo:
					// Create an async task to make ARS request asynchronously.
					alertIncomingTask = new EventTask(this, event, data, json);
					alertIncomingTask.execute();
					// optBoolean treats a missing "Waiting" key as false, so the alert is shown as
					// not-waiting.
					CallNotifier.handleAlertIncoming(event == eVoipState.CallStateVideo_AlertIncomingVideo, json.optBoolean("Waiting"));
					break;
				case RegState_Registered:
					if (!arsRequestedRegistered){
						new EventTask(this, event, data, json).execute();
					}
					break;
				case RegState_ReadyToRegister:
					// Engine setup runs on every ReadyToRegister, even when the ARS request is
					// skipped.
					if (!arsRequestedReady){
						new EventTask(this, event, data, json).execute();
					}

					CallHandler.setDevMode(Pref.getInstance().getVoxipDevMode());
					
					File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/media_files_solvidor");
					// mkdirs does nothing when the directory already exists, so repeating this is
					// harmless.
					file.mkdirs();
					
					// sets the file to send
					CallHandler.setVideoFileToSend( file.getAbsolutePath() + "/fileToSend.avi");
					CallHandler.setAudioFileToSend( file.getAbsolutePath() + "/fileToSend.wav");
					
					// sets the recorded file
					CallHandler.setRecordedVideoFile( file.getAbsolutePath() + "/recordedFile.avi");
					CallHandler.setRecordedAudioFile( file.getAbsolutePath() + "/recordedFile.wav");
					
					// checks if exists fileToSend.avi
					File fileVideo=new File(file.getAbsolutePath() + "/fileToSend.avi");
					// Play-from-file modes are applied only when the source file exists; the
					// record-to-file modes below are always applied.
					if (fileVideo.exists()) {
						// sets play video from file
						CallHandler.setPlayVideoFromFile(Pref.getInstance().getPlayVideoFromFileMode());
					}

					// checks if exists fileToSend.wav
					File fileAudio=new File(file.getAbsolutePath() + "/fileToSend.wav");
					if (fileAudio.exists()) {
						// sets play audio from file
						CallHandler.setPlayAudioFromFile(Pref.getInstance().getPlayAudioFromFileMode());
					}

					// sets record video to file
					CallHandler.setRecordVideoToFile(Pref.getInstance().getRecordVideoToFileMode());
					// sets record audio to file
					CallHandler.setRecordAudioToFile(Pref.getInstance().getRecordAudioToFileMode());
					
					break;
				case RegState_BGRegStatus:
					BackgroundRegStatus bgRegStatus = CallHandler.getBackgroundRegStatus(this);
					Date now = new Date();
					
					// This counts whole minutes by truncation. For example, a check 90 minutes ago
					// gives 5,400,000 ms / 60,000 = 90, which exceeds the default 60 and triggers
					// a request; 60.9 minutes truncates to 60 and does not.
					long timeFromLastARScheck = (long)((now.getTime()-lastArsCheckTime.getTime()) / (1000.0 * 60.0));
					// The test is strictly greater than, and it is skipped entirely when
					// background registration is suppressed.
					if (!bgRegStatus.suppressed && (timeFromLastARScheck > RemoteConfig.getInstance().getSettings().getInt("API_QUERY_FREQUENCY_MIN",60)))
					{
						new EventTask(this, event, data, json).execute();
					}
					else{
						Logger.getInstance().verbose(LogCategory.ACTIVITIES, "RegSTate_BGRegStatus - not asking ARS. isBackgroundRegistrationARSSuppressed = " + bgRegStatus.suppressed + ". min since last check = "+timeFromLastARScheck);
					}
					break;
				case CallState_RingtoneChange:
					// Ringtone changes for the waiting call are ignored.
					if (isActiveCall) 
					{
						CallNotifier.handleRingtoneChange(param);
					}
	
					break;
				case CallState_ConnectedVoiceMail:
				case CallState_Connected:
					// Only CallState_Connected adopts the event's call id and starts an EventTask;
					// ConnectedVoiceMail just clears hold state and notifies.
					if (event == eVoipState.CallState_Connected) {
						Logger.getInstance().verbose(LogCategory.CALLS, "CallState_Connected");

						// The event's call ID may not match our active call; when there is no waiting call,
						// adopt the event's call ID for the active call
						if (call == null){
							AppTracker rcm = AppTracker.getInstance();
							String activeCallId = rcm.activeCall != null ? rcm.activeCall.id : "no active call";
							Logger.getInstance().verbose(LogCategory.CALLS, "CallState_Connected rcm.ActiveCall = " + activeCallId + ", intent id = " + callId);

							// The id is adopted only when no waiting call exists, because the
							// event could otherwise belong to either call. Overwriting
							// activeCall.id makes later events with this CID match the active
							// call.
							if (rcm.activeCall != null && (!callId.equals(rcm.activeCall.id)) && (rcm.waitingCall == null))
							{
								rcm.activeCall.id = callId;
								call = rcm.activeCall;
								isActiveCall = true;
								Analytics.getInstance().trackEvent("Calls", "intersecting_call_connected", rcm.activeCall.callType.toString(), 0);
							}
						}
					}

					// The pending alert is cleared even when no call matched.
					AppTracker.getInstance().alertingPending = false;

					if (call != null){
						// Captured before the flags are cleared so the notifier can tell whether
						// the remote side has just resumed.
						boolean wasOnHoldOnRemoteSide = call.remoteHold;

						call.onHoldGsm = false;
						call.onHold = false;
						call.remoteHold = false;
						
						if (isActiveCall){
							CallNotifier.handleConnected(param, call.isMuted, hasWaitingCall, wasOnHoldOnRemoteSide, CallHandler.isSpeakerOn());

							// Both branches post the in-call notification; when notifications are
							// not fully allowed, the in-call service is removed first.
							if (Pref.getInstance().getAllowNotifications() && Pref.getInstance().getAllowNotificationsService()){
								TTCNotificationService.notifyService(this, null, "TTC_NOTIFICATION_IN_CALL");
							}
							else{
								CallHandler.removeInCallService(this);
								TTCNotificationService.notifyService(this, null, "TTC_NOTIFICATION_IN_CALL");
							}
							
							if (event == eVoipState.CallState_Connected)
								new EventTask(this, event, data, json).execute();
						}

						// A matched call that does not report itself connected is released here.
						if (!call.isConnected())
							call.release();
					}
	
					break;
	
				case MessageState_NewMessage:
					// The raw, unmasked data is handed on, since message handling needs the full
					// payload.
					SyncService.handleMessage(this, data, false);
					break;
	
				case CallState_SipCallId:
					try {
						Pref.getInstance().setCallId(json.getString("CID"));
					}
					catch (JSONException e) {
						Logger.getInstance().error(LogCategory.VoXIP, "VoXIPReceiverService:CallState_SipCallId, JSONException:" + e.getMessage());
					}
					break;
				
				case CallState_RemoteHold:
					if (call != null) {
						// A "localUnhold" param also clears our local hold. A param of "state"
						// marks a state report, so the notifier is not called for it.
						if (!isStateParam && (param != null && param.equalsIgnoreCase("localUnhold"))) {
							call.onHold = false;
						}
						call.remoteHold = true;
						call.holdReason = HoldReason.Unknown;
						
						if (isActiveCall && !isStateParam) {
							CallNotifier.handleRemoteHold();
						}
					}
					break outSwitch;
				
				case CallState_OnHold_GSM:
				{
					if (call != null) {
						call.onHold = true;
						// Only the first GSM hold records resumeAfterGsm, so repeated events
						// cannot overwrite whether the call was active when the GSM call began.
						if (!call.onHoldGsm){
							call.onHoldGsm = true;
							call.resumeAfterGsm = isActiveCall;
							if(isActiveCall)
							{
								Logger.getInstance().debug(LogCategory.VoXIP, "VoXIPReceiverService.CallState_OnHold_GSM: ActiveId:"+call.id);
								//hold call due to GSM phone call
								TTCNotificationService.notifyService(this, "INCALL_HOLD_TICKER_MESSAGE", "INCALL_HOLD_MESSAGE");
							}
						}
					}
				}
				break outSwitch;
				case CallState_OnHold:
					if (call != null) {
						// Mirrors the remote-hold case: "remoteUnhold" clears the remote flag
						// while the local hold is set.
						if (!isStateParam && (param != null && param.equalsIgnoreCase("remoteUnhold"))) {
							call.remoteHold = false;
						}
						call.onHold = true;
						// The last argument reports whether the current active call is on remote
						// hold, which may be a different call from the one being held.
						CallNotifier.handleOnHold(hasWaitingCall, isActiveCall, 
								AppTracker.getInstance().activeCall != null && AppTracker.getInstance().activeCall.remoteHold);
					}
					break;

				case CallState_GSM_End:
				{
					// Acts only on calls that a GSM hold actually paused.
					if (call != null && call.onHoldGsm){
						call.onHoldGsm = false;
						if(isActiveCall)
						{
							Logger.getInstance().debug(LogCategory.VoXIP, "VoXIPReceiverService.CallState_GSM_End: ActiveId:"+call.id);
							//resume a connected call that was put on hold due to the GSM phone call
							if (call.isConnected() 
									&& call.resumeAfterGsm) {
								CallHandler.unhold(this,callId, true); //unhold
								CallHandler.setLocalHold(this,call.id, false); //local unhold
								TTCNotificationService.notifyService(this, "INCALL_HOLD_TICKER_REMEMBER_MESSAGE", "INCALL_HOLD_MESSAGE");
							}
						}
						// Reset whether or not the call resumed, so a later GSM end does not
						// resume it.
						call.resumeAfterGsm = false;
					}
				}
				break outSwitch;
				
				// read VIDEO status and update the call struct
				case CallStateVideo_VideoButtonEnable:
					if (call != null) {
						call.videoButtonEnabled = true;
					}
					break;
					// The call has ended.
				case CallState_Inactive:
				case CallState_Idle:
				case CallState_Idle_NotAuth:
				case CallState_Idle_NotReg:
				case CallState_Idle_Busy:
				case CallState_Idle_WrongDest:
				case CallState_Idle_NoAnswer:
				case CallState_Idle_General:
				case CallState_Idle_GSM:
				case CallState_Idle_NoBalance:
				case CallState_Idle_NoPlan:
				case CallState_Idle_Video_General:
				case CallState_Idle_Video_NoAnswer:
				case CallState_Idle_Video_Busy:
					
					// Blocks until the incoming-alert task finishes, then re-parses the data.
					// Tracker state may have changed while the task ran, so the first snapshot may
					// be stale.
					if (alertIncomingTask != null) {
						Logger.getInstance().debug(LogCategory.VoXIP, "VoXIPReceiverService: CallState_Idle* - waiting for AlertIncoming Async Task");
						try {
							alertIncomingTask.get();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
						alertIncomingTask = null;
						Logger.getInstance().debug(LogCategory.VoXIP, "VoXIPReceiverService: CallState_Idle* - after waiting for AlertIncoming Async Task");
						ParsedCallData parsedAfterWaitData = parseCallData(data);
						param = parsedAfterWaitData.param;
						json = parsedAfterWaitData.json;
						callId = parsedAfterWaitData.callId;
						call = parsedAfterWaitData.call;
						isActiveCall = parsedAfterWaitData.isActiveCall;
						isValid = parsedAfterWaitData.isValid;
						isStateParam = parsedAfterWaitData.isStateParam;
						hasWaitingCall = parsedAfterWaitData.hasWaitingCall;
					}

					if (call != null){
						AppTracker.getInstance().alertingPending = false;

						// A timerId of -1 is treated as no timer; only connected calls with a
						// timer start the end-of-call timer task.
						if(call.isConnected() && call.timerId != -1) {
							if (callTimerTask != null) {
								// cancel(false) stops a task that has not started but lets a
								// running one finish.
								callTimerTask.cancel(false); //Cancel any previous instances of this task
							}
							
							call.stopTimer();

							callTimerTask = new CallTimerTask(this, call.timerId, call.getDisplayName());
							callTimerTask.execute();
						}

						// Decide whether the rating prompt is shown after this call.
						boolean rate_now = false;
						if (isActiveCall)
						{
							Logger.getInstance().debug(LogCategory.VoXIP, "VoXIPReceiverService: CallState_Idle* (" + callId + ") IsOnnet = " + call.isOnnet + " CallLengthInSeconds() =  " + call.getCallLengthInSeconds()
									+" RateUsReminderDismissed = " + Pref.getInstance().getRateReminderDismissed() + " RateUsRemindeLater =  " + Pref.getInstance().getRateReminderLater()
									+ " Call quality = " + Pref.getInstance().getRateLastCallGoodQuality());
												
							//----------------------------------------------------
							if (event.equals(eVoipState.CallState_Idle_General) )
							{
								Logger.getInstance().debug(LogCategory.VoXIP, "Rating - CallState_Idle_General");
							}
							else if (!call.isOnnet)
							{
								Logger.getInstance().debug(LogCategory.VoXIP, "Rating - Offnet");
							}
							else if (Pref.getInstance().getRateReminderDismissed() )
							{
								Logger.getInstance().debug(LogCategory.VoXIP, "Rating - Dissmised");
							}
							else if (call.getCallLengthInSeconds() < 300)
							{
								Logger.getInstance().debug(LogCategory.VoXIP, "Rating - to short call length = " + call.getCallLengthInSeconds());
							}
							else if (!Pref.getInstance().getRateLastCallGoodQuality())
							{
								Logger.getInstance().debug(LogCategory.VoXIP, "Rating - Bad Quality");
							}
							else if (Pref.getInstance().getRateReminderFirstDate() != 0)
							{
								Logger.getInstance().debug(LogCategory.VoXIP, "Rating - Late");
								
								// Prompts are held back until one day after the first reminder
								// date.
								if (System.currentTimeMillis() < Pref.getInstance().getRateReminderFirstDate() + DateUtils.DAY_IN_MILLIS)
								{
									Logger.getInstance().debug(LogCategory.VoXIP, "Rating - Later not yet System = " + System.currentTimeMillis() 
											+ " Target = " + (Pref.getInstance().getRateReminderFirstDate() + DateUtils.DAY_IN_MILLIS));
								}
								else if (AppTracker.getInstance().waitingCall == null)
								{
									rate_now = true;
								}
							}
							else if (AppTracker.getInstance().waitingCall == null)
							{
								Logger.getInstance().debug(LogCategory.VoXIP, "Rating - Start Rating");
								rate_now = true;
							}
							//----------------------------------------------------
						}
						//remote hold state of the other call
						boolean waitingCallOnHold = false;
						if (isActiveCall)
							waitingCallOnHold = AppTracker.getInstance().waitingCall != null && AppTracker.getInstance().waitingCall.remoteHold;
						else
							waitingCallOnHold = AppTracker.getInstance().activeCall != null && AppTracker.getInstance().activeCall.remoteHold;
						// Only busy endings count as ended by the remote side, and not when the
						// call was cancelled locally.
						boolean callWasEndedByRemote = event.equals(eVoipState.CallState_Idle_Busy) || event
								.equals(eVoipState.CallState_Idle_Video_Busy);
						callWasEndedByRemote &= !call.isCancelled;
						CallNotifier.handleCallIdle(callWasEndedByRemote, isActiveCall, hasWaitingCall, waitingCallOnHold);

						if (AppTracker.getInstance().waitingCall != null){
							
							
							Intent intent2 = new Intent();
							intent2.setAction("VoXIP_Call_Ended");
							intent2.putExtra("balance", event.equals(eVoipState.CallState_Idle_NoBalance));

							if (isActiveCall)
							{
								// A waiting call that is still ringing and unanswered becomes the
								// active call. The in-call UI is closed, the incoming-call screen
								// is reopened, and alertingPending is set again.
								if (AppTracker.getInstance().waitingCall.alertingIncoming && !AppTracker.getInstance().waitingCall.answered)
								{
									Logger.getInstance().debug(LogCategory.VoXIP,"Active call[" + AppTracker.getInstance().activeCall.id + "] closing while Waiting[" + AppTracker.getInstance().waitingCall.id + "] ringing. Close InCall, open IncomingCall");
									AppTracker.getInstance().activeCall = AppTracker.getInstance().waitingCall;
									AppTracker.getInstance().waitingCall = null;

									intent2.putExtra("param", CallEndedAction.EndCallUI);
									// The CID sent is the id of the call that ended, not of the
									// promoted call.
									intent2.putExtra("CID", call.id);
									sendBroadcast(intent2);
									AppTracker.getInstance().alertingPending = true;
									
									CallNotifier.handleAlertIncoming(AppTracker.getInstance().activeCall.isMuted, false);
									//Launch an application to open the IncomingCall activity.
									IncomingCall.launch(this,false);
								}

								else {
									Logger.getInstance().debug(LogCategory.VoXIP,"The waiting call is on hold, make it the active call:[" + AppTracker.getInstance().activeCall.id + "]");

									// Read before the swap, while activeCall still refers to the
									// ending call.
									boolean needsExtraResume = AppTracker.getInstance().activeCall.wasOnHold; 
									AppTracker.getInstance().activeCall = AppTracker.getInstance().waitingCall;
									AppTracker.getInstance().waitingCall = null;
									
									// The promoted call is unheld at once, and its local hold is
									// also cleared when needsExtraResume is set.
									CallHandler.unhold(this,AppTracker.getInstance().activeCall.id, true);
									//make sure to un-local hold that call too
									//when a waiting call is on local hold from before
									if(needsExtraResume)
										CallHandler.setLocalHold(this,AppTracker.getInstance().activeCall.id, false);
									intent2.putExtra("param", CallEndedAction.SwitchCall);
									sendBroadcast(intent2);

								}
							}
							else  
							{
								// Here the ending call is the waiting call, so the active call is
								// kept and the waiting slot is cleared after broadcasting.
								Logger.getInstance().debug(LogCategory.VoXIP,"The waiting call has ended:[" + AppTracker.getInstance().activeCall.id + "]");
								intent2.putExtra("param", CallEndedAction.WaitingCallEnded);
								intent2.putExtra("CID", call.id);
								sendBroadcast(intent2);
								AppTracker.getInstance().waitingCall = null;
							}
						}
						else if (isActiveCall)
						{
							Logger.getInstance().debug(LogCategory.VoXIP,"The active call has ended, and there is NO call waiting:[" + AppTracker.getInstance().activeCall.id + "]");

							// Runs while activeCall still refers to the ending call, whose fields
							// HandleLastCallEnded reads.
							HandleLastCallEnded(event);

							{
								// The end-of-call cleanup runs before the rating screen is opened.
								CallHandler.onCallEnded();
								if (rate_now)
								{
									Rating.launch(this);
								}
							}
						}
						else
						{
							Logger.getInstance().debug(LogCategory.VoXIP,"An unknown call:[" + AppTracker.getInstance().activeCall.id + "]");
						}
					}
	
					break;
					
				case DeviceState_CriticalFailure:
					// The raw data string is used as the analytics label.
					Analytics.getInstance().trackEvent("VoxipReciver","DeviceState_CriticalFailure_30007",data,0);
					break;
	
				case DeviceState_HeadsetChange:
					// Any data other than "0" is taken as a headset being present; mute defaults
					// to false when there is no active call.
					CallNotifier.handleHeadset(!data.equals("0"), (AppTracker.getInstance().activeCall != null) ? AppTracker.getInstance().activeCall.isMuted : false,CallHandler.isSpeakerOn());
					break;
	
	
				case CallState_NewCallBegan:
				{
					if (call != null)
					{
						// Call types not listed leave incoming null, and no analytics event is
						// sent.
						Boolean incoming = null;
						switch(call.callType)
						{
						case Outgoing_Onnet:
						case Outgoing_Offnet:
						case Outgoing_Onnet_Video:
						case Outgoing_Onnet_VDV:
							incoming = false;
							break;
		
						case Incoming_Onnet:
						case Incoming_Roaming:
						case Incoming_Onnet_Video:
						case Incoming_Onnet_VDV:
						case Incoming_Offnet:
							incoming = true;
							break;
						}
						
						if(incoming!=null)
							Analytics.getInstance().trackEvent("VoxipReciver",incoming ? "Incoming Call" : "Outgoing Call","",0);
					}
				}
				break;
	
				case CallState_In_Progress:
				case CallState_Ringing:
					// Only notify for the active call
					if (call != null && isActiveCall){
						try {
							// Param is read again strictly; if it is missing, the JSONException is
							// logged and no notification is sent.
							param = json.getString("Param");

							if (event == eVoipState.CallState_In_Progress)
								CallNotifier.handleInProgress(param, call.isMuted, CallHandler.isSpeakerOn());
							else
								CallNotifier.handleRinging(param, call.isMuted, CallHandler.isSpeakerOn());
						}
						catch (JSONException e) {
							Logger.getInstance().error(LogCategory.VoXIP, "InCall:MessagesReceiver, JSONException:" + e.getMessage());
						}
					}
					break;
				
				case CallState_Confirmed:
					if (call != null && isActiveCall)
						CallNotifier.handleConfirmed(call.isMuted,CallHandler.isSpeakerOn());
					break;
								
				case DeviceState_StunResolved:
					// Each STUN resolution starts an EventTask with no repeat guard.
					new EventTask(this, event, data, json).execute();
				break;
				case MessageState_SendArsMessage:
					// The data is reported as received, without masking.
					com.solvidor.infrastructure.telemetry.TelemetryReporter.getInstance().report(com.solvidor.infrastructure.telemetry.TelemetryType.VoxipTelemetry, data);
		
					break;
				
				case CallState_BalanceAlert:
					CallNotifier.handleBalanceAlert();
					break;
				}
			
			// Broadcast intent with this event, will only be listened to by activities
			// that are currently visible and listening.
			Intent broadIntent = new Intent();
			broadIntent.setAction("Internal_VoXIP_Event");
			if(data!=null)
				broadIntent.putExtra("data", data);
			broadIntent.putExtra("msg", data_intent);

			sendBroadcast(broadIntent);
		}
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// just to deliver a null intent.
		return START_NOT_STICKY;
	}
	
	/**
	 * Builds an ordered list of CallEndedAction for the final call's end event and broadcasts each
	 * one as a separate VoXIP_Call_Ended intent carrying only param. Events not listed produce
	 * nothing. The method reads AppTracker.activeCall, so it relies on the ending call still being
	 * active.
	 */
	private void HandleLastCallEnded(eVoipState event)
	{
		List<CallEndedAction> events = new ArrayList<CallEndedAction>();
		
		Logger.getInstance().log("HandleLastCallEnded");
		switch(event)
		{
		case CallState_Idle_Busy:
		case CallState_Idle_NoAnswer:
			// A busy or unanswered call with a non-empty number and billed equal to 0 offers a
			// video message; any other call reports the destination as unavailable.
			if (!StringUtils.isNullOrEmpty(AppTracker.getInstance().activeCall.number)
					&& AppTracker.getInstance().activeCall.billed == 0)
				events.add(CallEndedAction.VideoMessage);
			else
				events.add(CallEndedAction.DestinationNotAvailable);
			break;

		case CallState_Idle:
		case CallState_Idle_NotAuth:
		case CallState_Idle_NotReg:
		case RegState_UnRegistering: 
		case RegState_UnRegistered: 
		case RegState_UnRegisteredErr:
		case CallState_Inactive:
			if (AppTracker.getInstance().activeCall != null)
			{
				Logger.getInstance().log("INCALL RecentCallsManager.get().ActiveCall = " + AppTracker.getInstance().activeCall
						+ "RecentCallsManager.get().ActiveCall.getCallLengthInSeconds() " + (new Date().getTime() - AppTracker.getInstance().activeCall.startTime));
				Logger.getInstance().log("InCall mQualityItemCount=" + AppTracker.getInstance().activeCall.qualityCount + "  mQualitySum=" + AppTracker.getInstance().activeCall.qualitySum);
			}

			// While roaming service registration is on, this group of events produces no actions.
			if (!Pref.getInstance().getRoamingServiceRegistrationStatus())
			{
				if (Pref.getInstance().getSurveyOn())
				{
					events.add(CallEndedAction.StartSurvey);
				}
				//Invite screens
				else if (AppTracker.getInstance().activeCall.isConnected()
						&& !AppTracker.getInstance().activeCall.isOnnet 
						&& !AppTracker.getInstance().activeCall.alertingIncoming 
						&&(new Date().getTime() - AppTracker.getInstance().activeCall.startTime) > 60 * 1000
						&& StringUtils.isNullOrEmpty(AppTracker.getInstance().activeCall.number)
						)
				{
					// Within a week of the first invite reminder only the UI is closed. For
					// example, a first date three days ago gives EndCallUI, and ten days ago gives
					// CheckInvite.
					if (Pref.getInstance().getInviteReminderFirstDate() != 0 && (System.currentTimeMillis() < (Pref.getInstance().getInviteReminderFirstDate() + DateUtils.WEEK_IN_MILLIS)))
					{
						Logger.getInstance().log("INCALL DAYS_UNTIL_INVITE_PROMPT " );
						events.add(CallEndedAction.EndCallUI);
					}
					else
					{
						Logger.getInstance().log("INCALL not  DAYS_UNTIL_INVITE_PROMPT " );
						events.add(CallEndedAction.CheckInvite);
					}
				}
				//dial through switch offnet poor coverage alert
				else if (AppTracker.getInstance().activeCall.isConnected()
						&& !AppTracker.getInstance().activeCall.isOnnet 
						&&(new Date().getTime() - AppTracker.getInstance().activeCall.startTime) < (RemoteConfig.getInstance().getSettings().getInt("DIAL_THROUGH_SWITCH_INTERVAL_SEC",30) * 1000)
						&& ((AppTracker.getInstance().activeCall.qualityCount == 1) || (AppTracker.getInstance().activeCall.qualitySum / (AppTracker.getInstance().activeCall.qualityCount -1f)) > 35f)
						&& com.solvidor.TimeToCall.telephony.TelephonyUtils.isCellularAvailable(this))
				{
					events.add(CallEndedAction.OffnetPoorCoverageWithResult);
				}
				else
				{
					Logger.getInstance().log("INCALL not candidate" );

					// Unregistration endings add a retry before closing the UI, so listeners
					// receive RetryOnNetCall first.
					if (event.equals(eVoipState.RegState_UnRegistering) || event.equals(eVoipState.RegState_UnRegistered) || event.equals(eVoipState.RegState_UnRegisteredErr))
					{
						events.add(CallEndedAction.RetryOnNetCall); 
					}
					events.add(CallEndedAction.EndCallUI); 

				}
			}
			break;

		case CallState_Idle_NoBalance:
		case CallState_Idle_NoPlan:
			// An incoming offnet call while roaming registration is on is treated as missed and
			// just closes the UI instead of reporting no balance.
			boolean isMissedCall = Pref.getInstance().getRoamingServiceRegistrationStatus() && 
									!AppTracker.getInstance().activeCall.isOnnet && 
									AppTracker.getInstance().activeCall.alertingIncoming;
			if (!isMissedCall)
			{
				{
					events.add(CallEndedAction.NoBalance);
				}
			}
			else
			{
				events.add(CallEndedAction.EndCallUI);
			}
			break;

		case CallState_Idle_General:
			// An offnet call with cellular coverage suggests poor coverage, otherwise a retry is
			// offered; both outcomes are followed by EndCallUI.
			if (!AppTracker.getInstance().activeCall.isOnnet && com.solvidor.TimeToCall.telephony.TelephonyUtils.isCellularAvailable(this))
			{
				events.add(CallEndedAction.OffnetPoorCoverage);
			}
			else
			{//otherwise retry?
				events.add(CallEndedAction.RetryOnNetCall);
			}
			events.add(CallEndedAction.EndCallUI);
			
			break;
		}

		if(events.size() > 0) {
			// The actions are broadcast in the order they were added, one intent each.
			for (CallEndedAction action : events)
			{
				Intent intent2 = new Intent();
				intent2.setAction("VoXIP_Call_Ended");
				intent2.putExtra("param", action);
				sendBroadcast(intent2);
			}
		}
	}
	
	/**
	 * mask the Text field of the data JSON string, so it won't get displayed in the log (PII)
	 * @param data the event data
	 * @return modified data (or the original string if it is not valid JSON)
	 */
	private String maskSensitiveText(String data)
	{
		// Returns null unchanged. Valid JSON is re-serialized, so key order and spacing may differ
		// from the input even when it has no Text field.
		if(data != null) {
			try {
				JSONObject json = new JSONObject(data);

				if(json.has("Text")) {
					json.put("Text", "****");
				}
				
				data = json.toString();
				
			}catch (JSONException e) {
				//do nothing - leave data as is
			}
					
		}
		
		return data;
	}
}
