package com.solvidor.TimeToCall.Activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap anywhere on a settings row toggles its checkbox.
 */
class SettingsItemClickListener implements AdapterView.OnItemClickListener {
	private final SettingsActivity activity;

	SettingsItemClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.adapter.getItem(position).toggle();
	}
}
