package com.solvidor.TimeToCall.Activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solvidor.TimeToCall.R;

/**
 * One checkbox row of the settings screen. The row view is built once; its listener is attached
 * after the initial state, so only the user's changes reach it.
 */
class SettingItem {
	private final View view;
	private final TextView titleView;
	private final CheckBox checkBox;

	SettingItem(Context context, String title, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
		this(context, title, checked, true, listener);
	}

	SettingItem(Context context, String title, boolean checked, boolean enabled,
			CompoundButton.OnCheckedChangeListener listener) {
		view = LayoutInflater.from(context).inflate(R.layout.setting_item, null);
		titleView = (TextView) view.findViewById(R.id.setting_item_title);
		titleView.setText(title);
		checkBox = (CheckBox) view.findViewById(R.id.setting_item_checkbox);
		checkBox.setChecked(checked);
		checkBox.setOnCheckedChangeListener(listener);
		setEnabled(enabled);
	}

	View getView() {
		return view;
	}

	boolean isEnabled() {
		return checkBox.isEnabled();
	}

	void setEnabled(boolean enabled) {
		view.setEnabled(enabled);
		titleView.setEnabled(enabled);
		checkBox.setEnabled(enabled);
	}

	/** A tap on a row flips its checkbox, unless the row is disabled. */
	void toggle() {
		if (isEnabled()) {
			checkBox.toggle();
		}
	}
}
