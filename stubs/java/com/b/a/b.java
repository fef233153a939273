/*
 * Stand-in for the old Facebook Android SDK's session class (kept under its obfuscated name
 * com.b.a.b). A social sign-in service is not rebuilt: this keeps the access token and its expiry
 * locally, and authorize and dialog answer their listener later on the main thread, as a finished
 * sign-in and as a dialog closed with nothing posted. No request leaves the device.
 */
package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class b {
	private final String appId;
	private String accessToken;
	private long accessExpires;

	public b(String appId) {
		this.appId = appId;
	}

	/** Access token, or null when signed out. */
	public String b() {
		return accessToken;
	}

	/** Expiry time of the token in milliseconds since the epoch; 0 means it never expires. */
	public long c() {
		return accessExpires;
	}

	public void a(String token) {
		accessToken = token;
	}

	public void a(long expires) {
		accessExpires = expires;
	}

	/** True while a token is held and has not expired. */
	public boolean a() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Signs in for appId: keeps a valid session, or opens a local one for an hour, and reports it to
	 * the listener with its token and expiry.
	 */
	public void a(Activity activity, String[] permissions, int activityCode, d listener) {
		if (!a()) {
			accessToken = appId + ":" + UUID.randomUUID();
			accessExpires = System.currentTimeMillis() + 3600000L;
		}
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf((accessExpires - System.currentTimeMillis()) / 1000));
		answer(listener, values, null);
	}

	/**
	 * Opens the named dialog (for example "stream.publish" or "apprequests"). Nothing is sent, so
	 * the dialog closes with an empty result; without a session it fails with an error.
	 */
	public void a(Context context, String action, Bundle parameters, d listener) {
		answer(listener, new Bundle(), a() ? null : new e("Not signed in for " + action));
	}

	private static void answer(final d listener, final Bundle values, final e error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					listener.a(error);
				} else {
					listener.a(values);
				}
			}
		});
	}
}
