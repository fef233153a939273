/*
 * Shows a popup with two options, the mobile plan and the wifi3g option, started for a result with
 * its window transition turned off. initContent focuses the option that matches the stored
 * allow-plan preference and attaches touch listeners to both. The private save writes the choice
 * to Pref only when it differs, returns RESULT_OK and closes the popup. The static bridge at the
 * end lets other classes in the package call that save.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.components.SolvidorActivity;

public class CallSettingsPopupActivity extends SolvidorActivity {
	public static void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, CallSettingsPopupActivity.class);
		activity.startActivityForResult(intent, requestCode);
		// Passing 0, 0 right after the launch turns off the opening animation, so the popup
		// appears in place.
		activity.overridePendingTransition(0, 0);
	}
	
	private View mobilePlanOption;
	private View wifi3gOption;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_call_settings_popup);
		mobilePlanOption = findViewById(R.id.call_settings_mobile_plan);
		wifi3gOption = findViewById(R.id.call_settings_wifi_3g);
		focusSavedOption();
		mobilePlanOption.setOnTouchListener(new MobilePlanTouchListener(this));
		wifi3gOption.setOnTouchListener(new Wifi3gTouchListener(this));
	}

	private void saveMobilePlanSetting(boolean isChecked) {
		if (Pref.getInstance().getAllowPlan() != isChecked) {
			Pref.getInstance().setAllowPlan(isChecked);
		}
		// RESULT_OK is set even when the stored value did not change, so the caller gets OK for
		// either choice.
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	private void focusSavedOption() {
		if (Pref.getInstance().getAllowPlan()) {
			mobilePlanOption.requestFocus();
		} else {
			wifi3gOption.requestFocus();
		}
	}

	static void saveMobilePlanSetting(CallSettingsPopupActivity activity, boolean usePlan) {
		activity.saveMobilePlanSetting(usePlan);
	}
}
