package com.solvidor.VOIPManagerAndroid;

import android.os.SystemClock;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native code calls in here. One lock serialises every SendMessage overload. Java monitors are
 * reentrant, so the overloads that call each other while holding it do not deadlock.
 */
public class VoXIPService$JNIVoXIPCallBack {
	final VoXIPService service;
	private final Object lock;

    public void SendMessage(int msg, byte[] data) {
        synchronized (lock) {
            String arg = "";
            try {
                // If decoding fails, the message is logged and dropped, and nothing is broadcast.
                arg = new String(data, "UTF-8");
            }catch (Exception e){
            	VoXIPLogger.LogError("couldn't parse byte[] as string", e);
            	return;
            }
            SendMessage(msg, arg);
        }
    }

	public void SendMessage(int msg, String args) {
		synchronized (lock) {
			try{
				// An unknown code makes getState throw, so the logger context is cleared instead.
				VoXIPLogger.SetContext(eVoipState.getState(msg).toString());
			}catch (Exception e){
				VoXIPLogger.SetContext(null);
			}

			if(msg == eVoipState.MessageState_NewMessage.getCode()){
				// New-message payloads are censored before logging. Every other payload is logged
				// as received.
				VoXIPLogger.LogScopeEnter("inMsg",Integer.toString(msg),"data", VoXIPSMSUtils.censorJsonSMS(args));
			}else{
				VoXIPLogger.LogScopeEnter("inMsg",Integer.toString(msg),"data", args);
			}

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

			// Priorities are applied only when registration is about to start. A disabled codec
			// gets 0, and PCMA is always 0. Enabled order: opus 100, ISAC 99, iLBC 98, PCMU 1.
			if(msg == eVoipState.RegState_ReadyToRegister.getCode()) {
				    VoXIPService.SetCodecPriorityNative("PCMA",0);
					VoXIPService.SetCodecPriorityNative("ISAC",	(VoXIPDefaultsInternal.ISACEnabled == false) ? 				0 : 99);
					VoXIPService.SetCodecPriorityNative("iLBC",	(VoXIPDefaultsInternal.iLBCEnabled == false) ? 				0 : 98);
					VoXIPService.SetCodecPriorityNative("PCMU",	(VoXIPDefaultsInternal.PCMUEnabled == false) ? 				0 : 1);
					
					VoXIPService.SetCodecPriorityNative("opus",	(VoXIPDefaultsInternal.OPUSEnabled == false) ? 				0 : 100);
				}
			
			if(msg == eVoipState.RegState_Registered.getCode()) {
			    try {
                
			    	VoXIPLogger.LogDebug("Registered - Setting Alert");
			    	JSONObject jsonObject   =   new JSONObject(args);
			    	// Expiry and ResetKATimer arrive as strings. parseBoolean treats anything but
			    	// "true" (any case) as false. A missing key throws JSONException, which skips
			    	// the rest of this block.
			    	int expiryTime  =   Integer.parseInt(jsonObject.getString("Expiry"));
			    	boolean resetKATimer    =   Boolean.parseBoolean(jsonObject.getString("ResetKATimer"));

					// The expiry is stored even when the keep-alive timer is not restarted.
					VoXIPDefaultsInternal.expiry = expiryTime;
					if (resetKATimer) {
			    	    VoXIPAlertTimer.startAlarmForRegister(expiryTime);  
			    	}

			    } catch (JSONException e) {
					VoXIPLogger.LogError("Registered - exception in json", e);
			    }

			}else if ((msg == eVoipState.RegState_UnRegistered.getCode()) || (msg == eVoipState.RegState_UnRegisteredErr.getCode()) || (msg == eVoipState.RegState_UnRegistering.getCode())) {
				VoXIPDefaultsInternal.isRegistered = false;
			}
			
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
				
			if (msg == eVoipState.DeviceState_CriticalFailure.getCode()){
				// A critical failure dumps every live thread's stack to the log.
				Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
				VoXIPLogger.LogWarn("Threads Stack Traces:");
				for (Map.Entry<Thread, StackTraceElement[]> thread : threads.entrySet()) {
					VoXIPLogger.LogWarn("--Thread:"+thread.getKey().getId()+":"+thread.getKey().getName());
					for (StackTraceElement stack : thread.getValue()){
						VoXIPLogger.LogWarn("-----:"+stack.toString());
					}
				}
			}

			// The broadcast goes out after all the state updates above, so listeners see the new
			// values.
			service.BroadcastMessage(msg, args);
			VoXIPLogger.LogScopeExit();
		}
	}
	
	public void SendMessage(int msg) {
		synchronized (lock) {
			VoXIPLogger.LogScopeEnter("inMsg", Integer.toString(msg));
			// Calls with no payload pass "no data", so they still go through the full dispatch.
			SendMessage(msg, "no data");
			VoXIPLogger.LogScopeExit();
		}
	}
	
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
	
	public VoXIPService$JNIVoXIPCallBack(VoXIPService service) {
		this.service = service;
		lock = new Object();
	}  
}
