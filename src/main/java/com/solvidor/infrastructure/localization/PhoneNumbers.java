package com.solvidor.infrastructure.localization;

import android.telephony.PhoneNumberUtils;

/**
 * Phone number display formatting.
 */
public final class PhoneNumbers {

	private PhoneNumbers() {
	}

	/**
	 * Formats number for display in the given region (ISO code such as "US"). A number that
	 * cannot be formatted is returned as given; null gives "".
	 */
	public static String formatNumber(String number, String regionCode) {
		if (number == null) {
			return "";
		}
		String formatted = PhoneNumberUtils.formatNumber(number, regionCode == null ? "US" : regionCode.toUpperCase());
		return formatted != null ? formatted : number;
	}
}
