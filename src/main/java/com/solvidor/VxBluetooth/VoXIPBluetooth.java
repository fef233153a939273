package com.solvidor.VxBluetooth;

/**
 * Bluetooth headset audio, one implementation per API level; VoXIPBluetoothManager picks it.
 */
public abstract class VoXIPBluetooth {
	public abstract void Close();

	public abstract boolean isBluetoothAvailable();

	public abstract boolean isBluetoothConnected();

	public abstract boolean isAudioThroughBluetooth();

	public abstract void setBluetoothOn();

	public abstract void setBluetoothScoOff();

	public abstract void setBluetoothOff();
}
