package com.solvidor.TimeToCall.telephony;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;

import com.solvidor.infrastructure.logging.Logger;

/**
 * Places a call through the phone's mobile network after a short pause in which the user may
 * still cancel it.
 */
public final class CallLauncher {
	/** The number is no dialable phone number. */
	public static final int ERROR_NUMBER = 1;
	/** This device cannot place mobile network calls. */
	public static final int ERROR_NOT_SUPPORTED = 2;
	/** The dialler could not be started. */
	public static final int ERROR_GENERAL = 3;
	/** Milliseconds between placeCall and the dialler starting. */
	static final int LAUNCH_DELAY = 1500;

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Runnable pending;

	private CallLauncher() {
	}

	/**
	 * Starts the dialler for number with startActivityForResult(requestCode) once LAUNCH_DELAY has
	 * passed. displayName is only logged.
	 */
	public static void placeCall(final Activity activity, final String number, String displayName, final int requestCode,
			final CallInitListener listener) {
		cancel();
		if (number == null || !PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberUtils.stripSeparators(number))) {
			listener.onError(ERROR_NUMBER);
			return;
		}
		if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			listener.onError(ERROR_NOT_SUPPORTED);
			return;
		}
		Logger.getInstance().info("CallLauncher.placeCall: calling %s through the mobile network", displayName);
		pending = new Runnable() {
			@Override
			public void run() {
				pending = null;
				try {
					activity.startActivityForResult(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)), requestCode);
					listener.onCallPlaced();
				} catch (Exception e) {
					Logger.getInstance().error("CallLauncher.placeCall: %s", e.toString());
					listener.onError(ERROR_GENERAL);
				}
			}
		};
		handler.postDelayed(pending, LAUNCH_DELAY);
	}

	/** Drops a call that has not been handed to the dialler yet. */
	public static void cancel() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
	}
}
