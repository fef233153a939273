/*
 * Holds an account's SIP identity in four final fields that the constructor sets and that the
 * getters return unchanged.
 */
package com.solvidor.api.account;

/** The account's SIP identity. */
public class SIPData {

	private final String solvidorId;
	private final String username;
	private final String sipPassword;
	private final String sipProxyServer;

	/**
	 * Nothing is checked, so a value the caller passes as null reaches its getter as null.
	 */
	public SIPData(String solvidorId, String username, String sipPassword, String sipProxyServer) {
		this.solvidorId = solvidorId;
		this.username = username;
		this.sipPassword = sipPassword;
		this.sipProxyServer = sipProxyServer;
	}

	public String getSolvidorId() {
		return solvidorId;
	}

	public String getUsername() {
		return username;
	}

	public String getSipPassword() {
		return sipPassword;
	}

	public String getSipProxyServer() {
		return sipProxyServer;
	}
}
