/*
 * Tracks Bluetooth headset connection and SCO audio state from system broadcasts, and routes call
 * audio over SCO on request. The constructor registers one nested receiver for four broadcast
 * actions. Its onReceive writes the outer object's connectedDevice, connectionUnknown,
 * audioThroughBluetooth and scoIntent fields, which the query and setter methods then read. Device
 * connection changes reach the native layer through broadcastDeviceState, and SCO connects and
 * disconnects reach it as CallState messages. Close unregisters the receiver, finalize tries
 * again, and a failed unregistration is only logged.
 */
package com.solvidor.VxBluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.solvidor.VOIPManagerAndroid.VoXIPLogger;
import com.solvidor.VOIPManagerAndroid.VoXIPService;
import com.solvidor.VOIPManagerAndroid.eVoipState;

import java.util.Set;

public class VoXIPAPI8Bluetooth extends VoXIPBluetooth {
	/**
	 * Built with a reference to this object before the constructor body runs, so it can write the
	 * fields below; the same instance is registered for every filter.
	 */
	protected BluetoothHeadsetReceiver receiver = new BluetoothHeadsetReceiver(this);
	protected Context context = null;
	protected AudioManager audioManager = null;
	protected BluetoothAdapter bluetoothAdapter = null;
	protected BluetoothDevice connectedDevice = null;
	protected boolean bluetoothOn = false;
	protected boolean audioThroughBluetooth = false;
	/**
	 * Starts true and is cleared only by a headset connection broadcast or by headset or SCO audio
	 * reporting connected; while true, isBluetoothConnected answers false.
	 */
	protected boolean connectionUnknown = true;
	/**
	 * Reset to null by setBluetoothOff and when broadcastDeviceState finds no stored device.
	 */
	protected Intent scoIntent = null; // last received SCO audio state intent

	VoXIPAPI8Bluetooth(Context context) {
		this.context = context;

		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Each instance holds the registration from construction until Close or finalize
		// unregisters it.
		registerReceivers();
	}

	@Override
	protected void finalize() throws Throwable {
		// Close may already have unregistered the receiver; the exception a second unregister
		// throws is caught and logged in unregisterReceivers.
		unregisterReceivers();
		super.finalize();
	}

	@Override
	public void Close() {
		unregisterReceivers();
	}

	@Override
	public boolean isBluetoothAvailable() {
		// All three must hold; a null adapter short-circuits before isEnabled is called.
		boolean isAvailable = bluetoothAdapter != null && bluetoothAdapter.isEnabled() && audioManager.isBluetoothScoAvailableOffCall();

		VoXIPLogger.LogInfo("isAvailable = " + isAvailable);

		return isAvailable;
	}

	@Override
	public boolean isBluetoothConnected() {
		boolean isConnected = false;

		// While the state is unknown and Bluetooth is available, SCO is switched on and straight
		// off and false is returned; otherwise the answer depends only on whether a receiver
		// callback has stored a device.
		if (connectionUnknown && isBluetoothAvailable()) {
			VoXIPLogger.LogDebug("Unknown state, trying to turn SCO on and off and returning isConnected = false");

			// the connection state is still unknown, so toggle SCO on and off
			audioManager.setBluetoothScoOn(true);
			audioManager.setBluetoothScoOn(false);
		} else {
			isConnected = bluetoothAdapter != null && connectedDevice != null;

			VoXIPLogger.LogInfo("isConnected = " + isConnected);
		}

		return isConnected;
	}

	@Override
	public boolean isAudioThroughBluetooth() {
		VoXIPLogger.LogInfo("isThroughBluetooth = " + audioThroughBluetooth);

		return audioThroughBluetooth;
	}

	@Override
	public void setBluetoothOn() {
		VoXIPLogger.LogDebug("Set to on. state: " + describeAudioState());

		bluetoothOn = true;

		// Stays 0 when no SCO broadcast is stored, which equals AUDIO_STATE_DISCONNECTED, so SCO
		// is started; a stored intent lacking the extra gives -1, which matches neither branch and
		// changes nothing.
		int newState = 0;

		if (scoIntent != null)
			newState = scoIntent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

		if (newState == BluetoothHeadsetReceiver.AUDIO_STATE_DISCONNECTED)
			audioManager.startBluetoothSco();
		else if (newState == BluetoothHeadsetReceiver.AUDIO_STATE_CONNECTED) {
			// When SCO audio is already connected, SCO is not started again; routing is switched
			// on and the native layer is told directly.
			VoXIPLogger.LogWarn("sco audio state connected - setting sco on");
			audioManager.setBluetoothScoOn(true);

			VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_BluetoothOn.getCode());
		}
	}

	@Override
	public void setBluetoothScoOff() {
		audioManager.setBluetoothScoOn(false);
	}

	@Override
	public void setBluetoothOff() {
		bluetoothOn = false;

		VoXIPLogger.LogDebug("Set to off. state: " + describeAudioState());

		// With no stored intent, the next setBluetoothOn starts SCO as if nothing had connected.
		scoIntent = null;

		audioManager.setBluetoothScoOn(false);
		audioManager.stopBluetoothSco();
	}

	/**
	 * Reports whether a headset device is stored, not whether the adapter is on; called after
	 * every headset connection and adapter broadcast.
	 */
	final void broadcastDeviceState() {
		if (connectedDevice != null) {
			VoXIPLogger.LogDebug("broadcast DeviceState_BluetoothEnabled");
			VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.DeviceState_BluetoothEnabled.getCode(), "Change");
		} else {
			VoXIPLogger.LogDebug("broadcast DeviceState_BluetoothDisabled");
			VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.DeviceState_BluetoothDisabled.getCode(), "Change");

			// forget the last SCO state once no device is connected
			scoIntent = null;
		}
	}

	private void registerReceivers() {
		VoXIPLogger.LogScopeEnter();

		context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
		context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		// The headset actions use the literal strings declared in the nested receiver.
		context.registerReceiver(receiver, new IntentFilter(BluetoothHeadsetReceiver.ACTION_STATE_CHANGED));
		context.registerReceiver(receiver, new IntentFilter(BluetoothHeadsetReceiver.ACTION_AUDIO_STATE_CHANGED));

		VoXIPLogger.LogScopeExit();
	}

	private void unregisterReceivers() {
		VoXIPLogger.LogScopeEnter();

		try
		{
			// One call removes every filter registered for this receiver.
			context.unregisterReceiver(receiver);
		}
		catch (Exception e)
		{
			VoXIPLogger.LogError("Error during unregistration", e);
		}

		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Returns the first bonded device in the adapter's set whose class reports the audio service,
	 * or null; bonding alone does not show the device is connected, and the set's iteration order
	 * decides among several headsets.
	 */
	final BluetoothDevice findConnectedHeadset() {
		Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();

		for (BluetoothDevice device : devices) {
			BluetoothClass deviceClass = device.getBluetoothClass();

			if (deviceClass != null &&
				deviceClass.hasService(BluetoothClass.Service.AUDIO) &&
				device.getBondState() == BluetoothDevice.BOND_BONDED)
				return device;
		}

		return null;
	}

	/**
	 * Builds a one-line snapshot of the audio routing flags for the debug logs in setBluetoothOn
	 * and setBluetoothOff.
	 */
	private String describeAudioState() {
		return "SCO = " + audioManager.isBluetoothScoOn() +
				". A2DP = " + audioManager.isBluetoothA2dpOn() +
				". Music = " + audioManager.isMusicActive() +
				". Speaker = " + audioManager.isSpeakerphoneOn() +
				". Wired = " + audioManager.isWiredHeadsetOn();
	}

	/**
	 * Dispatches on the action string and writes the owner's fields directly; only the two
	 * disconnect paths lock, both on the owner's audio manager, so their retry check and flag
	 * reset run together.
	 */
	public static class BluetoothHeadsetReceiver extends BroadcastReceiver {
		// headset broadcast actions, extras and states
		public static final int STATE_DISCONNECTED  = 0;
	    public static final int STATE_CONNECTING    = 1;
	    public static final int STATE_CONNECTED     = 2;
	    public static final int STATE_ERROR         = -1;
	    public static final int AUDIO_STATE_DISCONNECTED = 0;
	    public static final int AUDIO_STATE_CONNECTED = 1;
	    public static final int RESULT_FAILURE = 0;
	    public static final int RESULT_SUCCESS = 1;
	    public static final int RESULT_CANCELED = 2;
	    public static final int REMOTE_DISCONNECT = 0;
	    public static final int LOCAL_DISCONNECT = 1;
	    public static final String ACTION_STATE_CHANGED = "android.bluetooth.headset.action.STATE_CHANGED";
	    public static final String EXTRA_PREVIOUS_STATE = "android.bluetooth.headset.extra.PREVIOUS_STATE";
	    public static final String EXTRA_STATE = "android.bluetooth.headset.extra.STATE";
	    public static final String EXTRA_DISCONNECT_INITIATOR = "android.bluetooth.headset.extra.DISCONNECT_INITIATOR";
	    public static final String ACTION_AUDIO_STATE_CHANGED = "android.bluetooth.headset.action.AUDIO_STATE_CHANGED";
	    public static final String EXTRA_AUDIO_STATE = "android.bluetooth.headset.extra.AUDIO_STATE";
	    public static final String EXTRA_SCO_AUDIO_PREVIOUS_STATE = "android.media.extra.SCO_AUDIO_PREVIOUS_STATE";
	    
		final VoXIPAPI8Bluetooth owner;

		protected BluetoothHeadsetReceiver(VoXIPAPI8Bluetooth _owner) {
			owner = _owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(ACTION_STATE_CHANGED)) {
				// a headset connection broadcast means the connection state is known
				owner.connectionUnknown = false;

				// A broadcast without the state extra counts as disconnected and clears the stored
				// device.
				int newState = intent.getIntExtra(EXTRA_STATE, STATE_DISCONNECTED);
				int oldState = intent.getIntExtra(EXTRA_PREVIOUS_STATE, STATE_DISCONNECTED);
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				VoXIPLogger.LogDebug("connection state changed. previous state = " + oldState + ", new state = " + newState);

				// STATE_CONNECTING and STATE_ERROR leave the stored device unchanged but still
				// re-announce the device state below.
				if (newState == STATE_DISCONNECTED)
					owner.connectedDevice = null;
				else if (newState == STATE_CONNECTED) {
					// without a device in the broadcast, fall back to a bonded device with an audio service
					if (device == null) {
						VoXIPLogger.LogWarn("We received a notification about a connected device but this device is null. this should never happen, but we'll try and fix this anyway");
						owner.connectedDevice = owner.findConnectedHeadset();
					} else {
						BluetoothClass deviceClass = device.getBluetoothClass();

						// A connected device without the audio service leaves any previously
						// stored device in place.
						if (deviceClass != null && deviceClass.hasService(BluetoothClass.Service.AUDIO))
							owner.connectedDevice = device;
					}
				}

				owner.broadcastDeviceState();
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				int oldState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);

				VoXIPLogger.LogDebug("adapter state changed. previous state = " + oldState + ", new state = " + newState);

				// turning the adapter off drops the connected device
				if (newState == BluetoothAdapter.STATE_OFF)
					owner.connectedDevice = null;

				// Any other adapter state, including turning on, keeps the stored device yet still
				// re-announces the device state.
				owner.broadcastDeviceState();
			} else if (BluetoothHeadsetReceiver.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
				// Unlike the SCO branch below, this path sends no CallState message to the native
				// layer.
				int newState = intent.getIntExtra(EXTRA_AUDIO_STATE, AUDIO_STATE_DISCONNECTED);
				BluetoothDevice deviceFilter = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// only audio state changes of audio service devices are handled
				if (deviceFilter != null && deviceFilter.getBluetoothClass() != null &&
					deviceFilter.getBluetoothClass().hasService(BluetoothClass.Service.AUDIO)) {
					VoXIPLogger.LogDebug("audio state of a headset changed. new state = " + newState);

					if (newState == AUDIO_STATE_DISCONNECTED) {
						// The retry test reads audioThroughBluetooth before it is reset: with
						// bluetoothOn and the flag both true, this disconnect only clears the
						// flag, and a later disconnect then calls setBluetoothOn.
						synchronized (owner.audioManager) {
							// reconnect if bluetooth should be on but audio did not go through it
							if (owner.bluetoothOn && !owner.audioThroughBluetooth)
								owner.setBluetoothOn();

							owner.audioThroughBluetooth = false;
						}
					} else if (newState == AUDIO_STATE_CONNECTED) {
						owner.connectionUnknown = false;
						owner.audioThroughBluetooth = true;
					}
				} else {
					VoXIPLogger.LogDebug("audio state of non headset changed. new state = " + newState);
				}
			} else if (AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(action)) {
				// Every SCO broadcast is kept, whatever its state, so setBluetoothOn reads the
				// latest one.
				owner.scoIntent = intent;

				int newState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

				VoXIPLogger.LogDebug("SCO audio state changed. new state = " + newState);

				if (newState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
					synchronized (owner.audioManager) {
						// reconnect if bluetooth should be on but audio did not go through it
						if (owner.bluetoothOn && !owner.audioThroughBluetooth)
							owner.setBluetoothOn();

						owner.audioThroughBluetooth = false;
						
						// Sent on every SCO disconnect, including one that triggers the retry
						// above.
						VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_BluetoothOff.getCode());
					}
				} else if (newState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
					owner.connectionUnknown = false;
					owner.audioThroughBluetooth = true;
					
					VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_BluetoothOn.getCode());
				}
			} else {
				VoXIPLogger.LogWarn("received unknown intent. action = " + action);
			}
		}
	}
}
