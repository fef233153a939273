package com.solvidor.VOIPManagerAndroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VoXIPService$VoXIPIntentReceiver extends BroadcastReceiver {
  final VoXIPService service;

  VoXIPService$VoXIPIntentReceiver(VoXIPService service)
  {
    this.service = service;
  }
  /**
   * Dispatches the service's intent actions to the service and the native layer.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    // getActionFromName maps the raw action string to an enum. Action.toString() on the next line
    // needs that enum to be non-null.
    String intentAction = intent.getAction();
    eVoXIPVersion.eVoXIPIntentActions Action = VoXIPDefaults.getActionFromName(intentAction);
    VoXIPLogger.SetContext(Action.toString());
    VoXIPDefaultsInternal.Log("VoXIPService.VoXIPIntentReceiver","Begin, intentAction = " + intentAction + " Action = " + Action,false);

    switch (Action) {
      case VoXIP_INIT:
      {
        service.InitService(context);
        break;
      }
      case VoXIP_DESTROY:
      {
        service.shutdownService();
        break;
      }
      case VoXIP_REGISTER: {
        service.RegisterVoXIP(intent);
        break;
      }
      case VoXIP_UNREGISTER: {
        VoXIPService.UnRegisterNative();
        break;
      }
      case VoXIP_REGISTER_REQUEST: {
        VoXIPService.RegisterRequestNative();

        // The wake lock is released only after the native register request has been issued. Other
        // actions leave it as it is.
        VoXIPService.releaseWakeLock();

        break;
      }
      case VoXIP_MAKE_CALL:
        service.NewCall(intent, false);
        break;
      case VoXIP_MAKE_VIDEO_CALL:
        service.NewCall(intent, true);
        break;
      case VoXIP_SET_CALL_TIMEOUT: {
        String callID = intent.getStringExtra("callId");
        // A missing "secondsLeft" extra becomes 999999. A missing "alertSeconds" extra becomes 0.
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
        // A missing "isInFront" extra means the call is moved to the front.
        boolean IsInFront = intent.getBooleanExtra("isInFront", true);
        VoXIPService.MoveCallToUIFrontNative(callID, IsInFront);
        break;
      }
      case VoXIP_HOLD:
        // Locals in case labels without braces share the whole switch scope. A name used here
        // cannot be reused by a later declaration, even one inside a braced case. That is why the
        // next unbraced case uses callID2.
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
       // Naming this callID would clash with the callID declared in the braced cases below,
       // because this variable is in scope for the rest of the switch.
       String callID2 = intent.getStringExtra("callId");
       VoXIPService.GetVideoQualityNative (callID2);
       break;
      case VoXIP_ANSWER: {
        VoXIPService.AnswerNative(intent.getStringExtra("callId"));
        break;
      }
      case VoXIP_ANSWER_VIDEO: {
        VoXIPDefaultsInternal.Log("VoXIPService.VoXIPIntentReceiver","isInAVideoCall = true", false);
        // The video environment must be set before AnswerVideoNative. If "hasSurfacesInfo" is
        // false, the native layer gets null surfaces. If the extra is missing, it counts as true.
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
        // With isDeleteMessageFromIVR set, no hangup happens. The DTMF digit "D" is sent on the
        // call and the call stays up.
        boolean isDeleteMessageFromIVR = intent.getBooleanExtra("isDeleteMessageFromIVR", false);
        if(isDeleteMessageFromIVR) {
            VoXIPService.SendDTMFNative("D", false, intent.getStringExtra("callId"));
        } else {
            VoXIPService.HangupNative(intent.getStringExtra("callId"));
        }
        break;
      case VoXIP_REJECT: {
        String str = intent.getStringExtra("callId");
        // A missing "rejectReason" extra is passed to the native layer as 0.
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
          // Two state updates are sent in order, resigned-active then background. Foreground below
          // mirrors this in reverse, foreground then active.
          service.observer.UpdateObserver(VoXIPDefaults.VxApplicationState.VXAS_RESIGNED_ACTIVE.value());
          service.observer.UpdateObserver(VoXIPDefaults.VxApplicationState.VXAS_BACKGROUND.value());
        break;
      }
      case VoXIP_GO_TO_FOREGROUND: {
          service.observer.UpdateObserver(VoXIPDefaults.VxApplicationState.VXAS_FORGROUND.value());
          service.observer.UpdateObserver(VoXIPDefaults.VxApplicationState.VXAS_ACTIVE.value());
        break;
      }
      // audio routes: 0 = earpiece, 1 = speaker, 2 = bluetooth
      case VoXIP_AUDIOBLUETOOTH: 
            // The Java media manager is switched first, then the native layer is told the same
            // route.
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
            // With "OnlyAudioState" true, only the route event is sent. Bluetooth availability,
            // proximity and the native state query are skipped.
            boolean onlyAudioState = intent.getBooleanExtra("OnlyAudioState", false);
            int audioRoute = VoXIPService.mediaManager.getAudioRoute();
            if(audioRoute == 1) {
                VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_SpeakerOn.getCode());
            } else if(audioRoute == 2) {
                VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_BluetoothOn.getCode());
            } else if(audioRoute == 0) {
                VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_EarpieceOn.getCode());
            } else {
                // A route outside 0 to 2 sends no route event. It is only logged.
                VoXIPDefaultsInternal.Log("VoXIPService.VoXIPIntentReceiver","VoXIP_CURRENTSTATE: Unknown Audio Route at this stage", false);
            }
            if(!onlyAudioState) {
                if(VoXIPService.mediaManager.isBluetoothRouteAvailable()) {
                    // The "State" tag marks a reply to this query. The Bluetooth class sends
                    // "Change" for unsolicited updates.
                    VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.DeviceState_BluetoothEnabled.getCode(), "State");
                } else {
                    VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.DeviceState_BluetoothDisabled.getCode(), "State");
                }
                if (VoXIPDefaultsInternal.isScreenLock) {
                    // Proximity is reported from isScreenLock alone.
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
        VoXIPDefaultsInternal.Log("VoXIPService.VoXIPIntentReceiver","unknown action: " + Action,false);
      }
    }
  }
}
