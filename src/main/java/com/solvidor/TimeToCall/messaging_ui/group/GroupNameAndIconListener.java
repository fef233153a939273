package com.solvidor.TimeToCall.messaging_ui.group;

import android.graphics.Bitmap;

/**
 * Receives the name and icon chosen in GroupProfileFragment; null for a part left unchanged.
 */
interface GroupNameAndIconListener {
    void onGroupNameAndIconChanged(String groupName, Bitmap groupImage);
}
