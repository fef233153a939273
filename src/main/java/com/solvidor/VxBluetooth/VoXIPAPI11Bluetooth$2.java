package com.solvidor.VxBluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvidor.VOIPManagerAndroid.VoXIPLogger;
import com.solvidor.VOIPManagerAndroid.VoXIPService;
import com.solvidor.VOIPManagerAndroid.eVoipState;

import java.util.Set;

class VoXIPAPI11Bluetooth$2 extends BroadcastReceiver {
  final VoXIPAPI11Bluetooth bluetooth;

  VoXIPAPI11Bluetooth$2(VoXIPAPI11Bluetooth bluetooth) {
    this.bluetooth = bluetooth;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
      // A missing state extra reads as 0, the platform's disconnected state, and clears the
      // device.
      int newState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
      int prevState = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", 0);
      BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
      VoXIPLogger.LogDebug("connection state changed. previous state = " + prevState + ", new state = " + newState);
      // 2 is the platform's connected state. The device comes from the intent when present.
      if (newState == 2)
      {
        this.bluetooth.connectedDevice = device;
        // no device in the intent: fall back to the headset proxy
        if (this.bluetooth.connectedDevice == null) {
          VoXIPLogger.LogError("This shouldn't happen!!! the connected device is null, checking for connected device using the profile");
          this.bluetooth.connectedDevice = this.bluetooth.getConnectedHeadsetDevice();
        }
      }
      else
      {
        // Disconnected (0) and disconnecting (3) clear the device. Connecting (1) leaves it
        // unchanged, but a notification is still sent.
        if ((newState == 0) || (newState == 3))
          this.bluetooth.connectedDevice = null;
      }

      this.bluetooth.notifyDeviceState();
    }
    else if ("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED".equals(action))
    {
      // A missing audio state defaults to 10, the platform's audio-disconnected state. Bluetooth
      // is then switched off.
      int newState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 10);
      int prevState = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", 10);
      VoXIPLogger.LogDebug("audio state changed. previous state = " + prevState + ", new state = " + newState);
      if (newState == 10)
      {
        // setBluetoothOff stops SCO and clears scoIntent before the off event is sent.
        this.bluetooth.setBluetoothOff();
        VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_BluetoothOff.getCode());
      }

    }
    else if (("android.media.ACTION_SCO_AUDIO_STATE_UPDATED".equals(action)) || ("android.media.SCO_AUDIO_STATE_CHANGED".equals(action)))
    {
      // The latest SCO intent is kept for setBluetoothOn to read.
      this.bluetooth.scoIntent = intent;

      int scoState = intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -1);
      // The previous SCO state is read but not used.
      intent.getIntExtra("android.media.extra.SCO_AUDIO_PREVIOUS_STATE", -1);
      // SCO states are 1 connected, 2 connecting and 0 disconnected. The error state (-1) falls
      // through with no action.
      if (scoState == 1)
      {
        VoXIPLogger.LogWarn("sco audio state connected - setting sco on");
        this.bluetooth.audioManager.setBluetoothScoOn(true);

        VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_BluetoothOn.getCode());
      }
      else
      {
        if (scoState == 2)
        {
          VoXIPLogger.LogWarn("sco audio state connecting");
        }
        else
        {
          if (scoState == 0)
          {
            VoXIPLogger.LogWarn("sco audio state disconnected");
            VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_BluetoothOff.getCode());
          }
        }
      }
    }
    else if ("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT".equals(action))
    {
      // Vendor-specific headset events are only logged. No call or route change follows.
      String command = intent.getStringExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD");

      int type = intent.getIntExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE", -1);

      String args = intent.getStringExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");

      Set<String> categories = intent.getCategories();

      VoXIPLogger.LogDebug("received vendor specific headset event. command = " + command + ", type = " + type + ", args = " + args + ", categories = " + (categories == null ? "null" : categories.toString()));
    }
    else {
      VoXIPLogger.LogWarn("received unknown intent. action = " + action);
    }
  }
}
