/*
 * Implements the Bluetooth interface for devices without usable Bluetooth: each query reports
 * false, and each command and Close does nothing, so callers use it like any other implementation.
 */
package com.solvidor.VxBluetooth;

class VoXIPNoBluetooth extends VoXIPBluetooth {
	public VoXIPNoBluetooth() {

	}

	@Override
	public void Close() {

	}

	@Override
	public boolean isBluetoothAvailable() {
		return false;
	}

	@Override
	public boolean isBluetoothConnected() {
		return false;
	}

	@Override
	public boolean isAudioThroughBluetooth() { return false; }

	@Override
	public void setBluetoothOn() {

	}

	@Override
	public void setBluetoothScoOff() {

	}

	@Override
	public void setBluetoothOff() {

	}
}
