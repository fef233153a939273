package com.solvidor.infrastructure.locale;

import android.telephony.PhoneNumberUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classifies a dialled number for the user's country.
 */
public final class NumberClassifier {
	/** Emergency numbers every GSM network answers. */
	private static final List<String> UNIVERSAL_EMERGENCY = Arrays.asList("112", "911");
	/** National emergency numbers by country calling code. */
	private static final Map<String, List<String>> NATIONAL_EMERGENCY = new HashMap<String, List<String>>();
	/** Short service numbers by country calling code (N11 codes in the NANP). */
	private static final Map<String, List<String>> SERVICE_CODES = new HashMap<String, List<String>>();

	static {
		NATIONAL_EMERGENCY.put("1", Arrays.asList("911"));
		NATIONAL_EMERGENCY.put("44", Arrays.asList("999"));
		NATIONAL_EMERGENCY.put("61", Arrays.asList("000"));
		NATIONAL_EMERGENCY.put("64", Arrays.asList("111"));
		NATIONAL_EMERGENCY.put("81", Arrays.asList("110", "119"));
		NATIONAL_EMERGENCY.put("86", Arrays.asList("110", "119", "120"));
		NATIONAL_EMERGENCY.put("91", Arrays.asList("100", "101", "102"));
		NATIONAL_EMERGENCY.put("972", Arrays.asList("100", "101", "102"));
		SERVICE_CODES.put("1", Arrays.asList("211", "311", "411", "511", "611", "711", "811"));
	}

	private NumberClassifier() {
	}

	/**
	 * countryCode is the calling code without "+" (e.g. "1"). Separators are ignored, so "9-1-1"
	 * is an emergency number. Null or empty is Regular. Codes starting with '*' or '#' are
	 * dialThru.
	 */
	public static NumberClass classify(String number, String countryCode) {
		if (number == null) {
			return NumberClass.Regular;
		}
		String digits = PhoneNumberUtils.stripSeparators(number);
		if (digits == null || digits.length() == 0) {
			return NumberClass.Regular;
		}
		String cc = countryCode == null ? "" : countryCode.replace("+", "").trim();
		if (UNIVERSAL_EMERGENCY.contains(digits) || contains(NATIONAL_EMERGENCY, cc, digits)) {
			return NumberClass.Emergency;
		}
		if (digits.startsWith("*") || digits.startsWith("#") || contains(SERVICE_CODES, cc, digits)) {
			return NumberClass.dialThru;
		}
		return NumberClass.Regular;
	}

	private static boolean contains(Map<String, List<String>> table, String countryCode, String digits) {
		List<String> numbers = table.get(countryCode);
		return numbers != null && numbers.contains(digits);
	}
}
