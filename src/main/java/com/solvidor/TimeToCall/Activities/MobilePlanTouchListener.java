/*
 * When a touch on the mobile plan row ends, saves the mobile plan choice through the popup's
 * static helper.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Choosing the mobile plan in the call settings popup.
 */
class MobilePlanTouchListener implements View.OnTouchListener {
	private final CallSettingsPopupActivity activity;

	MobilePlanTouchListener(CallSettingsPopupActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Other touch actions are not consumed, so the row's own handling still sees them.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		CallSettingsPopupActivity.saveMobilePlanSetting(activity, true);
		return true;
	}
}
