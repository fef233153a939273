package net.hockeyapp.android;

import android.content.Context;

/**
 * Stand-in for the HockeyApp crash reporter's registration (obfuscated name a_2). No crash
 * reporting service is part of this build, so a(context) registers nothing; crashes still reach
 * the log through DebugUtils.init.
 */
public final class a_2 {

    private a_2() {
    }

    public static void a(Context context) {
    }
}
