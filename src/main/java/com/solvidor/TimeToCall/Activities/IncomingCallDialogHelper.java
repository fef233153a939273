package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solvidor.TimeToCall.VoXIP.CallController;
import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.util.DimensionUtils;
import com.solvidor.messaging.AppSession;
import com.solvidor.messaging.Conversation;

/**
 * The "reject with a message" dialog: one button per quick reply. A reply is sent to the caller
 * and the call is rejected.
 */
class IncomingCallDialogHelper {
	private static final String[] REPLY_KEYS = {"INCOMING_CALL_REPLY_MESSAGE_I_AM_BUSY",
			"INCOMING_CALL_REPLY_MESSAGE_CALL_LATER", "INCOMING_CALL_REPLY_MESSAGE_IN_MEETING"};
	private final Activity activity;
	private final CallInfo call;

	IncomingCallDialogHelper(Activity activity, CallInfo call) {
		this.activity = activity;
		this.call = call;
	}

	/** Puts the reply buttons into builder, topMargin dp below its top. */
	void populate(final ProgressDialogBuilder builder, int topMargin) {
		LocalizedStrings strings = AppStrings.getInstance();
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setPadding(0, DimensionUtils.dpToPx(activity, topMargin), 0, 0);
		for (String key : REPLY_KEYS) {
			final String reply = strings.get(key);
			Button button = new Button(activity);
			button.setText(reply);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
					rejectWithMessage(reply);
				}
			});
			list.addView(button);
		}
		builder.setCustomView(list, true);
	}

	void attachToDialog(ProgressDialogBuilder builder, int topMargin) {
		populate(builder, topMargin);
	}

	/** The message goes first, then the call is rejected; an alerting call's screen closes. */
	final void rejectWithMessage(String reply) {
		if (call == null) {
			return;
		}
		AppSession.getInstance().sendMessage(-1, new Conversation(call.threadId, call.name), reply, null);
		// Declined, not missed.
		call.isCancelled = true;
		CallHandler.rejectCall(activity, call.id);
		if (call == AppTracker.getInstance().activeCall) {
			CallController.endIncoming();
			activity.finish();
		}
	}
}
