/*
 * Shows the call settings screen, where two clickable rows each hold a checkbox that mirrors a
 * stored Pref value: whether the mobile plan is allowed and whether the connection setting is
 * enabled. The checkboxes are filled once, in onCreate. Clicks on each row go to
 * MobilePlanClickListener or ConnectionSettingsClickListener, and each of them is given this
 * activity.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;

public class CallSettingsActivity extends Activity {
	private LinearLayout mobilePlanMinutesLayout ;
	private LinearLayout connectionSettingsLayout;
	CheckBox mobilePlanToggle;
	CheckBox connectionSettingsToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_settings);
        setTitle("Call Settings");
        
        mobilePlanMinutesLayout = (LinearLayout)findViewById(R.id.call_settings_mobile_plan_minutes);
        connectionSettingsLayout = (LinearLayout)findViewById(R.id.call_settings_connection_settings);
        mobilePlanToggle = (CheckBox)findViewById(R.id.call_settings_btn_mobile_plan_toggle);
        connectionSettingsToggle =(CheckBox)findViewById(R.id.call_settings_connection_settings_toggle);

        
        // The click handler is attached to the whole row layout, not to the checkbox inside it.
        mobilePlanMinutesLayout.setOnClickListener(new MobilePlanClickListener(this));
        // The checked state is copied from Pref only here, so a value changed elsewhere while this
        // screen stays open does not show until the activity is created again.
        mobilePlanToggle.setChecked(Pref.getInstance().getAllowPlan()); 
        
        connectionSettingsLayout.setOnClickListener(new ConnectionSettingsClickListener(this));
        connectionSettingsToggle.setChecked(Pref.getInstance().getConnectionSettingEnabled());
        
	}

}
