/*
 * Resolves a media URI from the launching intent into a result URI that is handed back to the
 * caller. initContent reads the URI, the action and a size extra, then connects a
 * MediaScannerConnection. Once connected, the action name either starts a PicasaLoadTask or scans
 * the file path. A finished scan replaces the URI with the scanned one and finishes with
 * RESULT_OK. resolveResourceType lets callers choose that action before launching.
 */
package com.solvidor.TimeToCall.messaging_ui.MediaFetcher;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

import com.solvidor.TimeToCall.R;
import com.solvidor.components.SolvidorActivity;

public class MediaFetcherActivity extends SolvidorActivity implements MediaScannerConnection.MediaScannerConnectionClient {

    private String mAction;
    MediaScannerConnection mMediaScannerConnection;
    Uri mMediaUri;
    long mMaxSizeMb;

    /**
     * Static bridge so other code in the package can reach the private finishWithResult.
     */
    static void finishWithResult(MediaFetcherActivity activity, int resultCode) {
        activity.finishWithResult(resultCode);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.media_fetcher);

        Intent intent = getIntent();
        Bundle bundle = getIntent().getExtras();

        mMediaUri = intent.getData();
        mAction = intent.getAction();
        // Defaults to 0 when the extra is absent.
        mMaxSizeMb = bundle.getLong("VIDEO_MAX_SIZE_MB", 0);

        mMediaScannerConnection = new MediaScannerConnection(this, this);
        mMediaScannerConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // valueOf needs the action to be exactly an enum constant name, or it throws. For
        // GalleryResource neither branch runs, so the activity stays open with the scanner
        // connected.
        if (MediaResourceType.valueOf(mAction) == MediaResourceType.PicasaResource) {
            new PicasaLoadTask(this).execute();
        } else if (MediaResourceType.valueOf(mAction) == MediaResourceType.NotScannedResource) {
            mMediaScannerConnection.scanFile(mMediaUri.getPath(), null);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mMediaScannerConnection.disconnect();
        mMediaUri = uri;
        finishWithResult(RESULT_OK);
    }

    private void finishWithResult(int resultCode) {
        Intent result = new Intent();
        result.setData(mMediaUri);
        setResult(resultCode, result);
        finish();
    }

    public static MediaResourceType resolveResourceType(Uri mediaUri) {
        if (mediaUri == null) {
            return MediaResourceType.GalleryResource;
        }

        if (PicasaUriChecker.isPicasaUri(mediaUri))
            return MediaResourceType.PicasaResource;

        if (!mediaUri.toString().startsWith("content://"))
            return MediaResourceType.NotScannedResource;

        return MediaResourceType.GalleryResource;
    }
}
