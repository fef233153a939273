/*
 * Tracks a Bluetooth headset for a VoIP service, routes call audio over Bluetooth SCO, and reports
 * each change to the native layer through VoXIPService.jniVoXIPCallBack. The constructor asks the
 * adapter for the headset profile proxy. When the proxy arrives, HeadsetServiceListener stores it,
 * registers HeadsetReceiver and records the first connected headset. HeadsetReceiver then keeps
 * connectedDevice and scoIntent current from broadcasts, and isBluetoothConnected,
 * isAudioThroughBluetooth and setBluetoothOn read those fields. Close unregisters the receiver,
 * releases the proxy and nulls the adapter; a proxy callback that arrives later sees the null
 * adapter and releases its proxy instead of using it.
 */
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
import java.util.Set;

@TargetApi(11)
public class VoXIPAPI11Bluetooth extends VoXIPBluetooth {

    protected AudioManager audioManager;
    protected BluetoothAdapter bluetoothAdapter;
    protected Context context;
    /**
     * Headset profile proxy, null until onServiceConnected delivers it and null again after Close
     * or a headset service disconnect.
     */
    protected BluetoothHeadset headset;
    /**
     * Headset treated as connected, set from the proxy's device list or from connection
     * broadcasts, null when there is none.
     */
    protected BluetoothDevice connectedDevice;
    /**
     * Non-null exactly while a receiver is registered, which lets register and unregister skip
     * repeated calls.
     */
    protected BroadcastReceiver headsetReceiver = null;
    /**
     * Last SCO audio state broadcast, kept so setBluetoothOn can read the current SCO state; null
     * means no broadcast since the last reset.
     */
    protected Intent scoIntent = null;
    
    /**
     * The proxy request is asynchronous, so headset stays null and isBluetoothAvailable returns
     * false until the listener runs; with no adapter on the device no listener is registered at
     * all.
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
     * Java runs field initializers before the constructor body, so this listener already exists
     * when the constructor passes it to getProfileProxy even though it is declared below.
     */
    protected BluetoothProfile.ServiceListener serviceListener = new VoXIPAPI11Bluetooth.HeadsetServiceListener(this);
        
    /**
     * Protected, so a subclass can override it to supply another receiver; registerHeadsetReceiver
     * calls it once per registration.
     */
    protected BroadcastReceiver createHeadsetReceiver() {
        return new VoXIPAPI11Bluetooth.HeadsetReceiver(this);
    }
    
    @Override
    protected void finalize() throws Throwable {
        VoXIPLogger.LogScopeEnter();
        // Close tolerates running again here after an explicit call, because each of its steps
        // checks for null before acting.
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

        // A null adapter marks the object as closed; onServiceConnected checks it to release a
        // proxy that arrives after Close.
        serviceListener = null;
        bluetoothAdapter = null;
    }
    
    @Override
    public boolean isBluetoothAvailable() {
        // All three are needed: an adapter, enabled, with the headset proxy already bound.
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
        boolean isThroughBluetooth = connectedDevice != null && headset.isAudioConnected(connectedDevice);
        VoXIPLogger.LogDebug("isThroughBluetooth = " + isThroughBluetooth);
        return isThroughBluetooth;
    }

    @Override
    public void setBluetoothOn() {
        VoXIPLogger.LogDebug("set to on");
        
        // With no SCO broadcast recorded the state counts as disconnected, so the first call
        // always starts SCO.
        int scoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
        if (scoIntent != null) {
            scoState = scoIntent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
        }
        
        // startBluetoothSco completes asynchronously: when SCO connects, the receiver sets SCO on
        // and sends CallState_BluetoothOn. Any other state, such as -1 from a missing extra,
        // leaves audio untouched.
        if (scoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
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

        // Clearing scoIntent makes the next setBluetoothOn start SCO again instead of reusing an
        // old connected state.
        scoIntent = null;
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
    }
    
    /**
     * With two connected headsets only index 0 is used; returns null when the proxy is unbound or
     * the list is empty.
     */
    final BluetoothDevice getConnectedHeadsetDevice() {
        BluetoothDevice device = null;
        
        if (headset != null) {
            List<BluetoothDevice> devices = headset.getConnectedDevices();
            VoXIPLogger.LogDebug("found " + devices.size() + " connected headsets");
            
            if (devices.size() > 0) {
                device = devices.get(0);
            }
        }
        
        return device;
    }

    /**
     * The reported state depends only on whether connectedDevice is set, and both messages carry
     * the "Change" argument.
     */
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
       // The receiver stays registered until unregisterHeadsetReceiver runs from Close or from a
       // headset service disconnect.
       context.registerReceiver(headsetReceiver, intentFilter);
    }

    final void unregisterHeadsetReceiver() {
        if (headsetReceiver == null) {
            VoXIPLogger.LogDebug("headsetBroadcastReceiver is null, no need to unregister. returning.");
            return;
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver the context does not
        // hold; it is logged and ignored so the field is still cleared.
        try {
            context.unregisterReceiver(headsetReceiver);
        } catch (IllegalArgumentException e) {
            VoXIPLogger.LogError("IllegalArgumentException:", e);
        }

        // Clearing the field lets a later registerHeadsetReceiver register a fresh receiver.
        headsetReceiver = null;
    }

	static class HeadsetServiceListener implements BluetoothProfile.ServiceListener {
	  final VoXIPAPI11Bluetooth bluetooth;

	  HeadsetServiceListener(VoXIPAPI11Bluetooth bluetooth)
	  {
	    this.bluetooth = bluetooth;
	  }

	  @Override
	  public void onServiceDisconnected(int profile)
	  {
	    VoXIPLogger.LogDebug("onServiceDisconnected(profile = " + profile + ")");
	    switch (profile)
	    {
	    default:
	      VoXIPLogger.LogDebug("unsupported service disconnected. profile = " + profile);

	      break;
	    case BluetoothProfile.HEADSET:
	      VoXIPLogger.LogDebug("Bluetooth headset service disconnected");
	      // Broadcasts stop before the proxy is dropped, so the receiver never runs against a
	      // missing headset.
	      this.bluetooth.unregisterHeadsetReceiver();
	      this.bluetooth.headset = null;
	    }

	    // whatever the service that disconnected, the device and the SCO state are cleared
	    this.bluetooth.connectedDevice=null;
	    this.bluetooth.scoIntent = null;

	    // Sent for every profile, headset or not, regardless of any device still attached.
	    VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.DeviceState_BluetoothDisabled.getCode(), "Change");
	  }

	  @Override
	  public void onServiceConnected(int profile, BluetoothProfile proxy)
	  {
	    // Close already ran: release this proxy and keep no receiver.
	    if (this.bluetooth.bluetoothAdapter == null)
	    {
	      VoXIPLogger.LogDebug("service connected after close, closing proxy. profile = " + profile);
	      // The stored adapter is already null here, so the default adapter is fetched again just
	      // to close this proxy.
	      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	      if (adapter != null) {
	        adapter.closeProfileProxy(profile, proxy);
	      }
	      return;
	    }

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
	    this.bluetooth.notifyDeviceState();
	  }
	}

	static class HeadsetReceiver extends BroadcastReceiver {
	  final VoXIPAPI11Bluetooth bluetooth;

	  HeadsetReceiver(VoXIPAPI11Bluetooth bluetooth) {
	    this.bluetooth = bluetooth;
	  }

	  @Override
	  public void onReceive(Context context, Intent intent) {
	    // Actions are compared as literal strings against the ones registerHeadsetReceiver added
	    // to its filter.
	    String action = intent.getAction();
	    if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
	      // A missing state extra defaults to 0, which falls into the branch below that clears
	      // connectedDevice.
	      int newState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
	      int prevState = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", 0);
	      BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
	      VoXIPLogger.LogDebug("connection state changed. previous state = " + prevState + ", new state = " + newState);
	      if (newState == 2)
	      {
	        // The device named in the broadcast takes precedence over the proxy's first entry.
	        this.bluetooth.connectedDevice = device;
	        // no device in the intent: fall back to the headset proxy
	        if (this.bluetooth.connectedDevice == null) {
	          VoXIPLogger.LogError("This shouldn't happen!!! the connected device is null, checking for connected device using the profile");
	          this.bluetooth.connectedDevice = this.bluetooth.getConnectedHeadsetDevice();
	        }
	      }
	      else
	      {
	        // Any other state leaves connectedDevice as it was, but notifyDeviceState still
	        // reports the current value below.
	        if ((newState == 0) || (newState == 3))
	          this.bluetooth.connectedDevice = null;
	      }

	      this.bluetooth.notifyDeviceState();
	    }
	    else if ("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED".equals(action))
	    {
	      // Missing extras default to 10, the same value that triggers the off path, so an audio
	      // broadcast without a state turns Bluetooth off.
	      int newState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 10);
	      int prevState = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", 10);
	      VoXIPLogger.LogDebug("audio state changed. previous state = " + prevState + ", new state = " + newState);
	      if (newState == 10)
	      {
	        // setBluetoothOff also clears scoIntent and stops SCO before CallState_BluetoothOff is
	        // sent.
	        this.bluetooth.setBluetoothOff();
	        VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_BluetoothOff.getCode());
	      }

	    }
	    else if (("android.media.ACTION_SCO_AUDIO_STATE_UPDATED".equals(action)) || ("android.media.SCO_AUDIO_STATE_CHANGED".equals(action)))
	    {
	      // Stored before the state is checked, so setBluetoothOn always sees the latest broadcast
	      // whatever its state.
	      this.bluetooth.scoIntent = intent;

	      int scoState = intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -1);
	      intent.getIntExtra("android.media.extra.SCO_AUDIO_PREVIOUS_STATE", -1);
	      // Same steps as the connected branch of setBluetoothOn, which covers SCO connections
	      // started there.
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
	      // Vendor events are only logged; no state is changed.
	      String command = intent.getStringExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD");

	      int type = intent.getIntExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE", -1);

	      String args = intent.getStringExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");

	      Set<String> categories = intent.getCategories();

	      VoXIPLogger.LogDebug("received vendor specific headset event. command = " + command + ", type = " + type + ", args = " + args + ", categories = " + (categories == null ? "null" : categories.toString()));
	    }
	    else {
	      // Only reached for an action the filter registered but no branch above matches.
	      VoXIPLogger.LogWarn("received unknown intent. action = " + action);
	    }
	  }
	}
}
