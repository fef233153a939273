/*
 * Describes one media file for a message: its kind, its local file and its duration, plus a
 * voice-mail flag and a cached small preview. Sending uses getMetadata, getContentBody and
 * getThumbnail. Receiving rebuilds an Attachment with fromMetadata, pointing at the file of that
 * name in MediaStorage, so MediaStorage.init must have run. The mime type comes from the kind
 * alone, never from the file's contents.
 */
package com.solvidor.messaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.messaging.proxies.AdFileBody;
import com.solvidor.messaging.proxies.IMessageTransferListener;

import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * A file sent with a message. Its metadata JSON (type, file name, size, mime type, duration) travels
 * with the message, so the receiver knows what to fetch and where to store it.
 */
public class Attachment {

    private final AttachmentType type;
    private final File file;
    /**
     * Milliseconds; 0 when unknown, as for metadata without a duration.
     */
    private final int durationMs;
    private boolean voiceMail;
    /**
     * Cached small JPEG preview; large previews are never stored here.
     */
    private byte[] thumbnail;

    public Attachment(AttachmentType type, File file, int durationMs) {
        this.type = type;
        this.file = file;
        this.durationMs = durationMs;
    }

    /**
     * The attachment a received message describes, stored under its file name in MediaStorage.
     * Returns null for missing or unreadable metadata.
     */
    public static Attachment fromMetadata(String metadata) {
        try {
            JSONObject json = new JSONObject(metadata);
            // An unknown type name makes valueOf throw, and the catch turns that into null.
            AttachmentType type = AttachmentType.valueOf(json.getString("type"));
            // optInt gives 0 when duration is absent; only the file name is kept, so the file is
            // looked for in the media folder whatever path the sender had.
            return new Attachment(type, MediaStorage.getFile(json.getString("fileName")), json.optInt("duration"));
        } catch (Exception e) {
            Logger.getInstance().error("Attachment.fromMetadata() " + e);
            return null;
        }
    }

    public AttachmentType getType() {
        return type;
    }

    public File getFile() {
        return file;
    }

    public boolean hasFile() {
        // A file that was never downloaded, or has since been removed, counts as missing.
        return file != null && file.exists();
    }

    public int getDuration() {
        return durationMs;
    }

    public boolean isVoiceMail() {
        return voiceMail;
    }

    public void setVoiceMail(boolean voiceMail) {
        this.voiceMail = voiceMail;
    }

    public String getMimeType() {
        switch (type) {
            case Image:
                return "image/jpeg";
            case Video:
                return "video/mp4";
            case Audio:
                return "audio/mp4";
            default:
                // Contact, Location and any other kind get the generic binary type.
                return "application/octet-stream";
        }
    }

    /**
     * Null when there is no file to describe.
     */
    public String getMetadata() {
        // A metadata string with no file name could not be rebuilt by fromMetadata.
        if (file == null) {
            return null;
        }
        try {
            return new JSONObject()
                    .put("type", type.name())
                    .put("fileName", file.getName())
                    .put("size", file.length())
                    .put("mimeType", getMimeType())
                    .put("duration", durationMs)
                    .toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public ContentBody getContentBody(long requestId, IMessageTransferListener transferListener) throws AttachmentException {
        // Checked here, so a missing file fails as AttachmentException before any upload starts.
        if (!hasFile()) {
            throw new AttachmentException("Attachment file missing: " + file);
        }
        return new AdFileBody(file, getMimeType(), requestId, transferListener);
    }

    /**
     * Audio notes carry no picture.
     */
    public boolean shouldSkipThumbnail() {
        return type == AttachmentType.Audio;
    }

    /**
     * A JPEG preview of an image or video file, 96 pixels on its long side, or 320 when large.
     * Null when no preview can be made.
     */
    public byte[] getThumbnail(Context context, boolean large) {
        // A cached small preview is returned even if the file has gone since; large requests
        // always rebuild.
        if (thumbnail != null && !large) {
            return thumbnail;
        }
        if (!hasFile()) {
            return null;
        }
        int size = large ? 320 : 96;
        Bitmap bitmap = null;
        if (type == AttachmentType.Image) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // A bounds-only decode comes first, then a whole-number sample size: e.g. 4000x3000 at
            // size 96 gives 4000/96 = 41, so the full image is never loaded, while images smaller
            // than size get 1.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / size);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } else if (type == AttachmentType.Video) {
            // Videos use the platform's frame thumbnail; other kinds leave bitmap null and so
            // return null.
            bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        }
        if (bitmap == null) {
            return null;
        }
        // Never enlarges: e.g. 200x150 at size 96 gives scale 0.48 and 96x72, while 50x40 keeps
        // scale 1.
        float scale = Math.min(1f, (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // The max with 1 keeps a very thin picture at least one pixel wide and high.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        byte[] bytes = out.toByteArray();
        // Only the small preview is cached, so a large request never replaces it.
        if (!large) {
            thumbnail = bytes;
        }
        return bytes;
    }
}
