package com.solvidor.VxBluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;

import com.solvidor.VOIPManagerAndroid.VoXIPLogger;

public class VoXIPBluetoothManager {
	// always use this method to grab the bluetooth object.
	// since we support multiple APIs, we must use this factory.
	// the context is stored in the bluetooth object and used to manage all bluetooth related actions.
	public static VoXIPBluetooth getBluetooth(Context context) {
		VoXIPBluetooth bluetooth = null;

		// Emulator builds report PRODUCT "sdk" and get the no-op implementation.
		if ("sdk".equals(android.os.Build.PRODUCT)) {
			VoXIPLogger.LogDebug("sdk.equals( Build.PRODUCT )");

			bluetooth = new VoXIPNoBluetooth();

			return bluetooth;
		}

		// Checked before the API level, so both real implementations are built only when a default
		// adapter exists.
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			VoXIPLogger.LogDebug("BluetoothAdapter.getDefaultAdapter() is null, bluetooth not supported");

			bluetooth = new VoXIPNoBluetooth();
		} else if (android.os.Build.VERSION.SDK_INT >= 11) {
			VoXIPLogger.LogDebug("API = " + android.os.Build.VERSION.SDK_INT + ". creating VoXIPAPI11Bluetooth");

			bluetooth = new VoXIPAPI11Bluetooth(context);
		} else if (Build.VERSION.SDK_INT >= 8) {
			VoXIPLogger.LogDebug("API = " + android.os.Build.VERSION.SDK_INT + ". creating VoXIPAPI8Bluetooth");

			bluetooth = new VoXIPAPI8Bluetooth(context);
		} else {
			VoXIPLogger.LogDebug("bluetooth is not supported for API = " + android.os.Build.VERSION.SDK_INT + ". creating VoXIPNoBluetooth");

			bluetooth = new VoXIPNoBluetooth();

			return bluetooth;
		}

		return bluetooth;
	}
}
