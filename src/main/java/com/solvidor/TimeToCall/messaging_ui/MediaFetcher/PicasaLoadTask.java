/*
 * Runs off the main thread to copy the media at the activity's mMediaUri into a new file from
 * MediaStorage, counting bytes against the activity's mMaxSizeMb. It then hands the result code to
 * MediaFetcherActivity.finishWithResult on the main thread. It shares state with the activity: it
 * reads mMaxSizeMb and mMediaUri and, on success only, replaces mMediaUri with the copy's file Uri
 * before onPostExecute runs, so the finishing code sees the local copy.
 */
package com.solvidor.TimeToCall.messaging_ui.MediaFetcher;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.messaging.MediaStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies online-album media into the media folder and returns the copy's file Uri. Media bigger
 * than the allowed size ends with result 2, which the pickers show as "too big"; a failed copy
 * ends with RESULT_CANCELED.
 */
class PicasaLoadTask extends AsyncTask<Void, Void, Integer> {
    private final MediaFetcherActivity activity;

    PicasaLoadTask(MediaFetcherActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // A limit of zero or less means no limit; for example mMaxSizeMb 16 gives 16 * 1024 * 1024
        // = 16777216 bytes.
        long maxBytes = activity.mMaxSizeMb > 0 ? activity.mMaxSizeMb * 1024 * 1024 : Long.MAX_VALUE;
        File file = MediaStorage.newFile("media");
        try {
            InputStream in = activity.getContentResolver().openInputStream(activity.mMediaUri);
            if (in == null) {
                return Activity.RESULT_CANCELED;
            }
            OutputStream out;
            try {
                out = new FileOutputStream(file);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            long total = 0;
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    total += read;
                    // The total is checked before each write, so copying stops at the first read
                    // that passes the limit; a total exactly equal to maxBytes is still accepted.
                    if (total > maxBytes) {
                        file.delete();
                        return 2;
                    }
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            Logger.getInstance().error("PicasaLoadTask: " + e);
            file.delete();
            return Activity.RESULT_CANCELED;
        }
        // Every other path leaves mMediaUri at the original Uri.
        activity.mMediaUri = Uri.fromFile(file);
        return Activity.RESULT_OK;
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        MediaFetcherActivity.finishWithResult(activity, resultCode);
    }
}
