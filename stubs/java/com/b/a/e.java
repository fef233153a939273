/*
 * Stand-in for the old Facebook Android SDK's service error (obfuscated name com.b.a.e): see b.
 */
package com.b.a;

public class e extends Throwable {
	public e(String message) {
		super(message);
	}
}
