package com.solvidor.TimeToCall.Activities;

import android.os.Handler;
import android.widget.Toast;

import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.VOIPManagerAndroid.VoXIPService;

/**
 * Asks the engine for the active call's quality every few seconds while the call is connected;
 * the reports reach InCall.setQuality through its CallEventHandler.
 */
class CallQualityReporter implements Runnable {
	static final int INTERVAL_MS = 5000;
	private final InCall activity;
	private final Handler handler;

	CallQualityReporter(InCall activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/** (Re)starts the polling while the active call is connected. */
	void refresh() {
		handler.removeCallbacks(this);
		CallInfo call = AppTracker.getInstance().activeCall;
		if (call != null && call.isConnected() && !activity.isFinishing()) {
			handler.postDelayed(this, INTERVAL_MS);
		}
	}

	@Override
	public void run() {
		CallInfo call = AppTracker.getInstance().activeCall;
		if (call == null || !call.isConnected() || activity.isFinishing()) {
			return;
		}
		if (call.video) {
			VoXIPService.GetVideoCallQuality(activity, call.id);
		} else {
			VoXIPService.GetCallQuality(activity, call.id);
		}
		handler.postDelayed(this, INTERVAL_MS);
	}

	void showAlert(String title, String message) {
		Toast.makeText(activity, title + "\n" + message, Toast.LENGTH_LONG).show();
	}
}
