package com.solvidor.TimeToCall.Activities;

import android.content.Context;
import android.view.OrientationEventListener;

import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.VOIPManagerAndroid.VoXIPService;

/**
 * Tells the engine when the device turns by a quarter during a video call, so the camera
 * picture is sent upright.
 */
class OrientationListener extends OrientationEventListener {
	private final InCall activity;
	private int orientation = 0;

	OrientationListener(InCall activity, Context context, int rate) {
		super(context, rate);
		this.activity = activity;
	}

	@Override
	public void onOrientationChanged(int degrees) {
		if (degrees == ORIENTATION_UNKNOWN) {
			return;
		}
		int rounded = ((degrees + 45) / 90 % 4) * 90;
		CallInfo call = AppTracker.getInstance().activeCall;
		if (rounded != orientation && call != null && call.video) {
			VoXIPService.CameraOrientationChanged(activity, call.id, orientation, rounded);
			orientation = rounded;
		}
	}
}
