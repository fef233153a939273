/*
 * Stand-in for the old Facebook Android SDK's dialog listener (obfuscated name com.b.a.d): see b.
 */
package com.b.a;

import android.os.Bundle;

public interface d {
	/** The dialog or sign-in finished with these values. */
	void a(Bundle values);

	/** The service answered with an error. */
	void a(e error);

	/** The dialog could not be shown. */
	void a(a error);

	/** The user cancelled. */
	void a();
}
