package com.solvidor.TimeToCall.messaging_ui.MediaFetcher;

import android.net.Uri;

/**
 * Recognises media that the gallery shows from an online album rather than from the device.
 */
final class PicasaUriChecker {

    private PicasaUriChecker() {
    }

    static boolean isPicasaUri(Uri uri) {
        String authority = uri.getAuthority();
        return authority != null && (authority.startsWith("com.google.android.gallery3d")
                || authority.startsWith("com.android.gallery3d") || authority.contains("picasa"));
    }
}
