package com.solvidor.infrastructure.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.solvidor.infrastructure.logging.Logger;

import java.io.InputStream;

/**
 * Shows a contact's photo in an ImageView, or a default image when the contact has none.
 */
public class ImageLoader {
	private static final ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}

	/**
	 * contact is a contact URI ("content://...") or a contacts lookup key. Null or empty shows
	 * the default image.
	 */
	public void load(ContentResolver resolver, String contact, ImageView view, int defaultResId) {
		if (view == null) {
			return;
		}
		Bitmap photo = null;
		if (contact != null && contact.length() > 0) {
			Uri uri = contact.startsWith("content:") ? Uri.parse(contact)
					: Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contact);
			try {
				InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
				if (in != null) {
					photo = BitmapFactory.decodeStream(in);
					in.close();
				}
			} catch (Exception e) {
				Logger.getInstance().warn("ImageLoader.load: no photo for %s: %s", contact, e.toString());
			}
		}
		if (photo != null) {
			view.setImageBitmap(photo);
		} else {
			view.setImageResource(defaultResId);
		}
	}
}
