package com.solvidor.messaging;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * A recorded voice note sent as an audio attachment.
 */
public class AudioNote extends Attachment {

    public AudioNote(Context context, String path, int lengthMs) {
        super(AttachmentType.Audio, new File(path), lengthMs);
    }

    /**
     * Copies the recording behind uri into the media folder.
     */
    public AudioNote(Context context, Uri uri) throws IOException {
        super(AttachmentType.Audio, MediaStorage.copy(context, uri, "m4a"), 0);
    }
}
