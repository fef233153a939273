/*
 * Read-only access to an account's identifiers, contact details, time zone, security token and SIP
 * data, plus a status enum that is parsed from text.
 */
package com.solvidor.api.account;

public interface IAccountData {
	public static enum eAccountStatus {
		ACTIVE,
		SUSPENDED,
		UNREGISTERED,
		UNKNOWN;
		
		/**
		 * Each comparison is exact and case-sensitive against a constant's name; null or unmatched
		 * text gives UNKNOWN.
		 */
		public static eAccountStatus fromString(String sStatus){
			if (ACTIVE.toString().equals(sStatus)){
				return ACTIVE;
			}
			if (SUSPENDED.toString().equals(sStatus)){
				return SUSPENDED;
			}
			if(UNREGISTERED.toString().equals(sStatus)){
				return ACTIVE;
			}
			return UNKNOWN;
		}
	};

	public String getAccountId();
	public String getAccountName();
	public String getApiKey();
	public String getSecondaryEmail();
	public String getCountryCode();
	public String getPhoneNumber();
    public String getTimeZone();
    public String getSecurityToken();
	public SIPData getSipData();
}
