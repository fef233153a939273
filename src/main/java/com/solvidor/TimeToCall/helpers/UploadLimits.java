package com.solvidor.TimeToCall.helpers;

import com.solvidor.infrastructure.config.RemoteConfig;

/**
 * Size limit of files sent with messages.
 */
public final class UploadLimits {

    private UploadLimits() {
    }

    /**
     * In MB: the MAX_VIDEO_MSG_SIZE_MB setting, 20 without it.
     */
    public static int getMaxFileSize() {
        return RemoteConfig.getInstance().getSettings().getInt("MAX_VIDEO_MSG_SIZE_MB", 20);
    }
}
