package com.solvidor.TimeToCall;

import android.content.Context;

import com.solvidor.infrastructure.util.DebugUtils;

/**
 * Build details shown after the version name on the QA build info screen.
 */
public final class BuildInfo {

    private BuildInfo() {
    }

    /**
     * " (build N)", N being the package's version code.
     */
    public static String getBuildDetails(Context context) {
        return " (build " + DebugUtils.getVersionCode(context) + ")";
    }
}
