package com.solvidor.TimeToCall.Messages2;

import android.content.Intent;

/**
 * Starts the screens that pick or record attachments, so that their results reach the host's
 * onActivityResult under requestCode.
 */
interface AttachmentListener {
	void startAttachmentActivity(Intent intent, int requestCode);
}
