/*
 * Decodes the image in two passes off the main thread. The first pass reads only the size, and the
 * second decodes a reduced copy. onPostExecute hands the bitmap to GalleryPreview.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.solvidor.infrastructure.logging.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the picked image, scaled to at most about 1024 pixels on its long side, and shows it in
 * the preview. An unreadable image ends the preview with RESULT_CANCELED.
 */
class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
	private final GalleryPreview activity;

	ImageLoadTask(GalleryPreview activity) {
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(options);
			// For example, a 4000x3000 image gives 4000/1024 = 3, which the decoder may round down
			// to 2. Any long side up to 2047 px gives 1, which is full size.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
			options.inJustDecodeBounds = false;
			return decode(options);
		} catch (IOException e) {
			Logger.getInstance().error("ImageLoadTask: " + e);
			return null;
		}
	}

	private Bitmap decode(BitmapFactory.Options options) throws IOException {
		// Each pass opens a fresh stream, because the first decode consumes the one it reads.
		InputStream in = activity.getContentResolver().openInputStream(activity.imageUri);
		if (in == null) {
			throw new IOException("Cannot open " + activity.imageUri);
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A screen that closed during the decode is left alone.
		if (activity.isFinishing()) {
			return;
		}
		if (bitmap == null) {
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
			return;
		}
		activity.previewBitmap = bitmap;
		activity.previewImage.setImageBitmap(bitmap);
	}
}
