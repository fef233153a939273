/*
 * Adapter for the settings list, backed by a fixed array of SettingItem rows. Each row's checkbox
 * state decides whether the list treats that row as enabled.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows the settings rows; each row keeps its own view.
 */
class SettingsAdapter extends BaseAdapter {
	private final SettingItem[] items;

	SettingsAdapter(Context context, SettingsActivity activity, SettingItem[] items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public SettingItem getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list call isEnabled for each row, so a row whose checkbox is
		// disabled can't be clicked.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return items[position].isEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used, because each SettingItem always returns its own prebuilt view.
		return items[position].getView();
	}
}
