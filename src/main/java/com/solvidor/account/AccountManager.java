package com.solvidor.account;

import android.telephony.PhoneNumberUtils;

import com.solvidor.api.account.IAccountData;
import com.solvidor.api.account.SIPData;

/** The account as the older screens see it; everything comes from AccountManager2. */
public class AccountManager {

	private static final AccountManager instance = new AccountManager();

	public static AccountManager getInstance() {
		return instance;
	}

	public IAccountData.eAccountStatus getAccountStatus() {
		return AccountManager2.getInstance().getAccountStatus();
	}

	/** The account's number as dialled in its country, e.g. "(555) 123-4567". */
	public String getPhoneNumber() {
		String number = getPhoneNumberE164();
		String formatted = number == null ? null : PhoneNumberUtils.formatNumber(number, AccountManager2.getInstance().getRegion());
		return formatted == null ? number : formatted;
	}

	public String getPhoneNumberE164() {
		return AccountManager2.getInstance().getPhoneNumber();
	}

	/** The account's SIP user. */
	public SIPData getUser() {
		return AccountManager2.getInstance().getSipData();
	}
}
