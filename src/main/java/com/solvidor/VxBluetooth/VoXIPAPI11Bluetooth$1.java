package com.solvidor.VxBluetooth;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.solvidor.VOIPManagerAndroid.VoXIPLogger;
import com.solvidor.VOIPManagerAndroid.VoXIPService;
import com.solvidor.VOIPManagerAndroid.eVoipState;

class VoXIPAPI11Bluetooth$1 implements BluetoothProfile.ServiceListener {
  final VoXIPAPI11Bluetooth bluetooth;

  VoXIPAPI11Bluetooth$1(VoXIPAPI11Bluetooth bluetooth)
  {
    this.bluetooth = bluetooth;
  }

  @Override
  public void onServiceDisconnected(int profile)
  {
    VoXIPLogger.LogDebug("onServiceDisconnected(profile = " + profile + ")");
    switch (profile)
    {
    // The default label comes first but is still matched last. HEADSET is the final label, so
    // there is no fall-through.
    default:
      VoXIPLogger.LogDebug("unsupported service disconnected. profile = " + profile);
      
      break;
    case BluetoothProfile.HEADSET:
      VoXIPLogger.LogDebug("Bluetooth headset service disconnected");
      this.bluetooth.unregisterHeadsetReceiver();
      this.bluetooth.headset = null;
    }

    // whatever the service that disconnected, the device and the SCO state are cleared
    this.bluetooth.connectedDevice=null;
    this.bluetooth.scoIntent = null;
    
    // Bluetooth disabled is reported for every disconnected profile, not just the headset.
    VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.DeviceState_BluetoothDisabled.getCode(), "Change");
  }

  @Override
  public void onServiceConnected(int profile, BluetoothProfile proxy)
  {
    switch (profile)
    {
      default:
        VoXIPLogger.LogWarn("unsupported service connected. profile = " + profile);
        break;
      case BluetoothProfile.HEADSET:
        VoXIPLogger.LogDebug("Bluetooth headset service connected");
        this.bluetooth.headset = ((BluetoothHeadset)proxy);
        this.bluetooth.registerHeadsetReceiver();
    }

    // whatever the service that connected, the device is taken from the headset proxy
    this.bluetooth.connectedDevice = this.bluetooth.getConnectedHeadsetDevice();
    // The UI is told enabled or disabled based on whether the proxy reports a connected headset.
    this.bluetooth.notifyDeviceState();
  }
}
