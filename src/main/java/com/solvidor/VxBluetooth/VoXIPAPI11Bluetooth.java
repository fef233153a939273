package com.solvidor.VxBluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.solvidor.VOIPManagerAndroid.VoXIPLogger;
import com.solvidor.VOIPManagerAndroid.VoXIPService;
import com.solvidor.VOIPManagerAndroid.eVoipState;

import java.util.List;

/**
 * Assumes at least API 11, which is when the headset profile proxy became available.
 */
@TargetApi(11)
public class VoXIPAPI11Bluetooth extends VoXIPBluetooth {

    protected AudioManager audioManager;
    protected BluetoothAdapter bluetoothAdapter;
    protected Context context;
    protected BluetoothHeadset headset;
    protected BluetoothDevice connectedDevice;
    protected BroadcastReceiver headsetReceiver = null;
    protected Intent scoIntent = null;
    
    /**
     * getProfileProxy is asynchronous. headset stays null until serviceListener.onServiceConnected
     * runs. With no adapter, no listener is registered and isBluetoothAvailable always returns
     * false.
     */
    VoXIPAPI11Bluetooth(Context context) {
        VoXIPLogger.LogScopeEnter();
        this.context = context;

        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            VoXIPLogger.LogDebug("registering bluetooth service listener");
            bluetoothAdapter.getProfileProxy(this.context, serviceListener, BluetoothProfile.HEADSET);
        }
    }

    /**
     * Field initializers run before the constructor body, so serviceListener is already set when
     * the constructor passes it to getProfileProxy.
     */
    protected BluetoothProfile.ServiceListener serviceListener = new VoXIPAPI11Bluetooth$1(this);
        
    protected BroadcastReceiver createHeadsetReceiver() {
        return new VoXIPAPI11Bluetooth$2(this);
    }
    
    /**
     * Close may run twice, once explicitly and once here. Each of its steps checks for null first,
     * so a second call does nothing.
     */
    @Override
    protected void finalize() throws Throwable {
        VoXIPLogger.LogScopeEnter();
        Close();
        super.finalize();
    }
    
    @Override
    public void Close() {
        // unregisters headsetBroadcastReceiver.
        unregisterHeadsetReceiver();

        if (headset != null && bluetoothAdapter != null) {
            VoXIPLogger.LogDebug("unregistering bluetooth service listener");
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
            headset = null;
        }

        // After Close, this object cannot reconnect to the headset profile. A new instance is
        // needed.
        serviceListener = null;
        bluetoothAdapter = null;
    }
    
    @Override
    public boolean isBluetoothAvailable() {
        // This needs an enabled adapter and a connected headset proxy, but not a connected device.
        boolean isAvailable = bluetoothAdapter != null && bluetoothAdapter.isEnabled() && headset != null;
        VoXIPLogger.LogDebug("isAvailable = " + isAvailable);
        return isAvailable;
    }
    
    @Override
    public boolean isBluetoothConnected() {
        boolean isConnected = connectedDevice != null;
        VoXIPLogger.LogDebug("isConnected = " + isConnected);
        return isConnected;
    }
    
    @Override
    public boolean isAudioThroughBluetooth() {
        // headset is dereferenced whenever connectedDevice is set. onServiceDisconnected clears
        // both fields together.
        boolean isThroughBluetooth = connectedDevice != null && headset.isAudioConnected(connectedDevice);
        VoXIPLogger.LogDebug("isThroughBluetooth = " + isThroughBluetooth);
        return isThroughBluetooth;
    }

    @Override
    public void setBluetoothOn() {
        VoXIPLogger.LogDebug("set to on");
        
        // If no SCO broadcast has arrived yet, the state counts as disconnected, so SCO is
        // started. A stored state of connecting (2) or error (-1) does nothing here.
        int scoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
        if (scoIntent != null) {
            scoState = scoIntent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
        }
        
        if (scoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
            // The outcome arrives later as a SCO broadcast. The headset receiver then turns SCO on
            // and reports CallState_BluetoothOn.
            audioManager.startBluetoothSco();
            
        } else if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            VoXIPLogger.LogWarn("sco audio state connected - setting sco on");
            audioManager.setBluetoothScoOn(true);

            // after setting the sco mode on Sending the CallState_BluetoothOn event to the UI.
            VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_BluetoothOn.getCode());
        }
    }

    @Override
    public void setBluetoothScoOff() {
        audioManager.setBluetoothScoOn(false);
    }
    
    @Override
    public void setBluetoothOff() {
        VoXIPLogger.LogDebug("set to off");

        // Clearing scoIntent makes the next setBluetoothOn start SCO again instead of reusing a
        // stale state.
        scoIntent = null;
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
    }
    
    final BluetoothDevice getConnectedHeadsetDevice() {
        BluetoothDevice device = null;
        
        if (headset != null) {
            List<BluetoothDevice> devices = headset.getConnectedDevices();
            VoXIPLogger.LogDebug("found " + devices.size() + " connected headsets");
            
            // Only the first connected headset is used. With none, null is returned and the device
            // counts as disconnected.
            if (devices.size() > 0) {
                device = devices.get(0);
            }
        }
        
        return device;
    }

    final void notifyDeviceState() {
        if (connectedDevice != null) {
            VoXIPLogger.LogDebug("state: DeviceState_BluetoothEnabled");
            VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.DeviceState_BluetoothEnabled.getCode(), "Change");
        } else {
            VoXIPLogger.LogDebug("state: DeviceState_BluetoothDisabled");
            VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.DeviceState_BluetoothDisabled.getCode(), "Change");
        }
    }
    
    final void registerHeadsetReceiver() {
        // Registering is idempotent, so repeated proxy connections do not stack receivers.
        if (headsetReceiver != null) {
            VoXIPLogger.LogDebug("headsetBroadcastReceiver is already registered, returning.");
            return;
        }
        
        headsetReceiver = createHeadsetReceiver();
        // Headset action register.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
       // the SCO audio state action name depends on the API level.
       intentFilter.addAction(Build.VERSION.SDK_INT >= 14 ? AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED : "android.media.SCO_AUDIO_STATE_CHANGED");
       context.registerReceiver(headsetReceiver, intentFilter);
    }

    final void unregisterHeadsetReceiver() {
        if (headsetReceiver == null) {
            VoXIPLogger.LogDebug("headsetBroadcastReceiver is null, no need to unregister. returning.");
            return;
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That case is logged, and the field is cleared anyway.
        try {
            context.unregisterReceiver(headsetReceiver);
        } catch (IllegalArgumentException e) {
            VoXIPLogger.LogError("IllegalArgumentException:", e);
        }

        headsetReceiver = null;
    }
}
