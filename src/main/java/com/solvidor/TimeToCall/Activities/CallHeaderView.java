package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvidor.TimeToCall.CallQuality;
import com.solvidor.TimeToCall.R;

/**
 * The header of a call screen (layout call_header, included under the id given): the remote
 * party's photo, name, number and the call's status.
 */
class CallHeaderView {
	private final View root;
	private final ImageView photo;
	private final ImageView icon;
	private final TextView brand;
	private final TextView type;
	private final TextView name;
	private final TextView numberText;
	private final TextView status;
	private final TextView quality;
	private String number;

	/** listener, when given, is told of clicks on the header while it is clickable. */
	CallHeaderView(Activity activity, int id, View.OnClickListener listener) {
		root = activity.findViewById(id);
		photo = (ImageView) root.findViewById(R.id.call_header_photo);
		icon = (ImageView) root.findViewById(R.id.call_header_icon);
		brand = (TextView) root.findViewById(R.id.call_header_brand);
		type = (TextView) root.findViewById(R.id.call_header_type);
		name = (TextView) root.findViewById(R.id.call_header_name);
		numberText = (TextView) root.findViewById(R.id.call_header_number);
		status = (TextView) root.findViewById(R.id.call_header_status);
		quality = (TextView) root.findViewById(R.id.call_header_quality);
		if (listener != null) {
			root.setOnClickListener(listener);
		}
	}

	/** An inactive (held) call's header is dimmed; a ringing call's status stands out. */
	void setState(boolean active, boolean ringing, boolean video) {
		root.setAlpha(active || ringing ? 1f : 0.6f);
		status.setTextColor(ringing ? Color.GREEN : Color.WHITE);
		icon.setVisibility(video || ringing ? View.VISIBLE : View.INVISIBLE);
	}

	void setControls(boolean active, boolean ringing, boolean video) {
		setState(active, ringing, video);
	}

	String getNumber() {
		return number;
	}

	void setNumber(String number) {
		this.number = number;
		numberText.setText(number);
	}

	void setStatus(String text) {
		status.setText(text);
	}

	void setVisible(boolean visible) {
		root.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	void setClickable(boolean clickable) {
		root.setClickable(clickable);
	}

	ImageView getPhotoView() {
		return photo;
	}

	ImageView getDefaultPicture() {
		return photo;
	}

	void setQualityVisible(boolean visible) {
		quality.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Green, yellow or red; nothing while unknown. */
	void setQuality(CallQuality value) {
		if (value == null) {
			quality.setText("");
			return;
		}
		quality.setText(value.name());
		quality.setTextColor(value == CallQuality.Good ? Color.GREEN : value == CallQuality.Average ? Color.YELLOW : Color.RED);
	}

	void setIcon(int resId) {
		icon.setImageResource(resId);
		icon.setVisibility(View.VISIBLE);
	}

	void setCallIcon(int resId) {
		setIcon(resId);
	}

	void setCallLabel(String text) {
		name.setText(text);
	}

	void setName(String text) {
		name.setText(text);
	}

	void setDisplayName(String text) {
		name.setText(text);
	}

	void setCallTypeText(String text) {
		type.setText(text);
	}

	void setBrandText(String text) {
		brand.setText(text);
		brand.setVisibility(View.VISIBLE);
	}

	/** Colour of the status line. */
	void setAccentColor(int color) {
		status.setTextColor(color);
	}

	/** Colour of the name and type lines; an RGB value without alpha is made opaque. */
	void setLabelColor(int color) {
		int opaque = Color.alpha(color) == 0 ? 0xFF000000 | color : color;
		name.setTextColor(opaque);
		type.setTextColor(opaque);
	}
}
