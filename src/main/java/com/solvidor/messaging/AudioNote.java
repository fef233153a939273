package com.solvidor.messaging;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
        super(AttachmentType.Audio, copy(context, uri), 0);
    }

    private static File copy(Context context, Uri uri) throws IOException {
        File file = MediaStorage.newFile("m4a");
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }
}
