package com.solvidor.messaging;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The folder that holds recorded, sent and downloaded message media.
 */
public final class MediaStorage {

    public static String outputDirectory;

    private MediaStorage() {
    }

    /**
     * Uses the app's external files folder, or its internal one when there is no external storage.
     */
    public static void init(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "media");
        dir.mkdirs();
        outputDirectory = dir.getAbsolutePath();
    }

    /**
     * A new file named after the current time in hex, e.g. "18c2f3a1b2c.m4a".
     */
    public static File newFile(String extension) {
        return new File(outputDirectory, String.format("%x.%s", System.nanoTime(), extension));
    }

    /**
     * Copies the content behind uri into a new file of the media folder.
     */
    public static File copy(Context context, Uri uri, String extension) throws IOException {
        File file = newFile(extension);
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            in.close();
            throw e;
        }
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

    public static File getFile(String fileName) {
        return new File(outputDirectory, fileName);
    }
}
