/*
 * Starts attachment pickers and recorders for Messages2ThreadActivity. When no app can handle the
 * intent, it shows dialog 516 instead of letting ActivityNotFoundException escape.
 */
package com.solvidor.TimeToCall.Messages2;

import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * A missing picker app shows dialog 516.
 */
class ActivityAttachmentListener implements AttachmentListener {
	private final Messages2ThreadActivity activity;

	ActivityAttachmentListener(Messages2ThreadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void startAttachmentActivity(Intent intent, int requestCode) {
		try {
			// The picker's result returns to the activity's onActivityResult under requestCode.
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			activity.showDialog(516);
		}
	}
}
