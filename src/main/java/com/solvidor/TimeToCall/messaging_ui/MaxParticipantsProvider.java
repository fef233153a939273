package com.solvidor.TimeToCall.messaging_ui;

import com.solvidor.TimeToCall.helpers.UploadLimits;
import com.solvidor.infrastructure.config.RemoteConfig;

/**
 * Limits of group conversations and video messages, from the remote settings.
 */
public final class MaxParticipantsProvider {

    private MaxParticipantsProvider() {
    }

    /**
     * The MESSAGING_GROUP_MAX_PARTICIPANTS setting, 10 without it; the user counts as one.
     */
    public static int getMaxParticipants() {
        return RemoteConfig.getInstance().getSettings().getInt("MESSAGING_GROUP_MAX_PARTICIPANTS", 10);
    }

    public static long getVideoMaxSizeMb() {
        return UploadLimits.getMaxFileSize();
    }
}
