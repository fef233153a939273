package com.solvidor.TimeToCall.calls;

import android.app.Activity;

import com.solvidor.TimeToCall.R;
import com.solvidor.components.ProgressDialogBuilder;

/**
 * Fills the privacy notices the contact screens show before a call (id 909249) or a message
 * (id 909250) reveals the user's number to the contact.
 */
public final class DialogHelper {
	public static final int PRIVACY_CALL_DIALOG = 909249;
	public static final int PRIVACY_MESSAGE_DIALOG = 909250;

	private DialogHelper() {
	}

	public static void buildPrivacyDialog(Activity activity, int dialogId, ProgressDialogBuilder builder) {
		builder.setTitle(activity.getString(R.string.privacy_dialog_title));
		builder.setMessage(activity.getString(dialogId == PRIVACY_MESSAGE_DIALOG ? R.string.privacy_dialog_message : R.string.privacy_dialog_call));
		builder.setPositiveButton(activity.getString(R.string.privacy_dialog_ok), null);
	}

	public static void configure(Activity activity, int dialogId, ProgressDialogBuilder builder) {
		buildPrivacyDialog(activity, dialogId, builder);
	}
}
