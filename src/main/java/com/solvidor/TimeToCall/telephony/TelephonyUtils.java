package com.solvidor.TimeToCall.telephony;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.solvidor.infrastructure.logging.Logger;

/**
 * The phone's own network and contacts, as the call screens need them.
 */
public final class TelephonyUtils {

	private TelephonyUtils() {
	}

	/** A SIM is ready, so a call can go through the mobile network instead. */
	public static boolean isCellularAvailable(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
				&& tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** A mobile network call is ringing or up. */
	public static boolean isInGsmCall(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	/**
	 * The contact with this phone number: {display name, lookup key, number type label}, or null
	 * when there is none (or the contacts cannot be read).
	 */
	public static String[] findContact(Context context, String number) {
		if (number == null || number.length() == 0) {
			return null;
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.LOOKUP_KEY,
				ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.LABEL};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				CharSequence type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
						cursor.getInt(2), cursor.getString(3));
				return new String[] {cursor.getString(0), cursor.getString(1), type == null ? "" : type.toString()};
			}
		} catch (Exception e) {
			Logger.getInstance().warn("TelephonyUtils.findContact: %s", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
