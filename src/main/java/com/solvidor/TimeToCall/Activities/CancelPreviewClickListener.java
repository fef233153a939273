/*
 * Closes GalleryPreview with RESULT_CANCELED on click, so its caller sees the preview as
 * cancelled.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.view.View;

class CancelPreviewClickListener implements View.OnClickListener {
	private final GalleryPreview activity;

	CancelPreviewClickListener(GalleryPreview activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
