/*
 * Places a failed call again from RetryCall's stored fields, then closes that screen: an off-net
 * call goes the dialer way, an app call through startOnNetCall.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Contacts.ContactNumber;

/**
 * Places the failed call again.
 */
class RetryCallClickListener implements View.OnClickListener {
	private final RetryCall activity;
	private final boolean video;

	RetryCallClickListener(RetryCall activity, boolean video) {
		this.activity = activity;
		this.video = video;
	}

	@Override
	public void onClick(View v) {
		if (activity.offnet) {
			// The dialer way reads the video wish from this static field, and OutboundCallTask
			// clears it after one use.
			CallingIntermediate.videoCall = video;
			CallingIntermediate.startDialerCall(activity, activity.number, activity.name, Pref.getInstance().getAllowPlan());
		} else {
			ContactEntry contact = new ContactEntry(activity.name, activity.lookup);
			ContactNumber number = new ContactNumber(activity.number, null, activity.number);
			number.solvidorId = activity.solvidorId;
			CallingIntermediate.startOnNetCall(activity, contact, number, video);
		}
		activity.finish();
	}
}
