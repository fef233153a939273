/*
 * Hands the image GalleryPreview is showing back to the activity that started it, as the data of
 * the result Intent, then closes the preview.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Returns the previewed image's Uri as the result.
 */
class AcceptPreviewClickListener implements View.OnClickListener {
	private final GalleryPreview activity;

	AcceptPreviewClickListener(GalleryPreview activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// With no image the click does nothing and the preview stays open.
		if (activity.imageUri != null) {
			activity.setResult(Activity.RESULT_OK, new Intent().setData(activity.imageUri));
			activity.finish();
		}
	}
}
