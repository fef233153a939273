/*
 * A touch listener that acts only when the finger is lifted. At that point it calls
 * CallSettingsPopupActivity.saveMobilePlanSetting with false.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Choosing Wi-Fi/3G in the call settings popup.
 */
class Wifi3gTouchListener implements View.OnTouchListener {
	private final CallSettingsPopupActivity activity;

	Wifi3gTouchListener(CallSettingsPopupActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			// For other actions it returns false, so the event is not consumed and goes on to the
			// view's own touch handling.
			return false;
		}
		CallSettingsPopupActivity.saveMobilePlanSetting(activity, false);
		return true;
	}
}
