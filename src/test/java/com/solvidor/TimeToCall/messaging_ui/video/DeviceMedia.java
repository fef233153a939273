/*
 * Two Robolectric shadows take the place of the device's media scanner and video metadata reader.
 * Scanner records each scanned path in the shared static lastPath, registers a content Uri whose
 * stream opens that file, and hands the Uri to the scan listener. Decoder ignores its data source
 * and answers fixed metadata and a solid-colour frame of the size that metadata reports. lastPath
 * is static, so it keeps the last value from any earlier test until the next scan.
 */
package com.solvidor.TimeToCall.messaging_ui.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's media services for the tests (robolectric.properties names them): the media
 * scanner answers each scanned file with a content Uri that reads it, and the video decoder sees
 * every file as a 2 s clip of 320x240 with a plain frame.
 */
public final class DeviceMedia {

    /**
     * Only the nested shadow classes are used, so the holder itself is never instantiated.
     */
    private DeviceMedia() {
    }

    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /** The file scanned last. */
        public static String lastPath;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            // Paths are handled in array order, so lastPath ends as the last element; an empty
            // array leaves lastPath unchanged and never calls the listener.
            for (final String path : paths) {
                lastPath = path;
                // The Uri depends only on the path's hashCode, so scanning the same path again
                // yields the same Uri; a negative hash simply appears with its minus sign.
                Uri uri = Uri.parse("content://media/external/file/" + path.hashCode());
                // The supplier opens a new FileInputStream each time the Uri is read, so a reader
                // sees the file as it is at read time, not at scan time.
                shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                    try {
                        return new FileInputStream(path);
                    } catch (FileNotFoundException e) {
                        // The supplier cannot throw a checked exception, so a file that is gone by
                        // read time surfaces as an IllegalStateException in the reader.
                        throw new IllegalStateException(e);
                    }
                });
                // A null listener is allowed; the path is still registered and recorded.
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }
        }
    }

    @Implements(MediaMetadataRetriever.class)
    public static class Decoder {
        /**
         * Any path, even one that does not exist, is accepted and decodes the same way.
         */
        @Implementation
        protected void setDataSource(String path) {
        }

        @Implementation
        protected String extractMetadata(int key) {
            // Only width, height and duration are answered; duration is in milliseconds, so "2000"
            // is the 2 s clip, and every other key gives null.
            switch (key) {
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                    return "320";
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                    return "240";
                case MediaMetadataRetriever.METADATA_KEY_DURATION:
                    return "2000";
                default:
                    return null;
            }
        }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
            // A new bitmap is made on each call, matching the 320x240 in the metadata; timeUs,
            // option and params have no effect on it.
            Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xff3366cc);
            return frame;
        }
    }
}
