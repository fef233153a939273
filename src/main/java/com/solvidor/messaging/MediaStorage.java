package com.solvidor.messaging;

import android.content.Context;

import java.io.File;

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

    public static File getFile(String fileName) {
        return new File(outputDirectory, fileName);
    }
}
