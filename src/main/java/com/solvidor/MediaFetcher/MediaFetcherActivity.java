/*
 * Returns a picked media item to the calling activity, first downloading it or adding it to the
 * media store when needed. The activity reads the item URI, an action that names a ResourceType,
 * and a size limit in megabytes from its intent, then connects a MediaScannerConnection with
 * itself as the client. Once connected, a Picasa action starts PicasaDownloadTask and a
 * not-scanned action asks the scanner to scan the file. When a scan completes, the scanner
 * disconnects and the URI the scanner assigned is returned with RESULT_OK.
 */
package com.solvidor.MediaFetcher;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

import com.solvidor.components.SolvidorActivity;
import com.solvidor.TimeToCall.R;

public class MediaFetcherActivity extends SolvidorActivity implements MediaScannerConnection.MediaScannerConnectionClient {
    MediaScannerConnection scanner;
    long maxSizeMb;
    Uri mediaUri;
    private String action;

    public static ResourceType resolveResourceType(Uri mediaUri) {
        if (mediaUri != null) {
            if (PicasaUtils.isPicasaUri(mediaUri)) {
                return ResourceType.PicasaResource;
            } else if (!mediaUri.toString().startsWith("content://media")) {
                return ResourceType.NotScannedResource;
            }
        }
        return ResourceType.GalleryResource;
    }

    private void finishWithResult(int result) {
        Intent i = new Intent();
        i.setData(mediaUri);
        setResult(result, i);
        finish();
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setContentView(R.layout.media_fetcher);

        Intent intent = getIntent();
        Bundle data = getIntent().getExtras();
        mediaUri = intent.getData();
        action = intent.getAction();
        maxSizeMb = data.getLong("VIDEO_MAX_SIZE_MB");
        scanner = new MediaScannerConnection(this, this);
        scanner.connect();
    }

    public void onMediaScannerConnected() {
        // The action must be the exact name of a ResourceType constant, or valueOf throws
        // IllegalArgumentException; a GalleryResource action starts nothing here.
        if (ResourceType.valueOf(action) == ResourceType.PicasaResource) {
            new PicasaDownloadTask(this).execute();
        } else if (ResourceType.valueOf(action) == ResourceType.NotScannedResource) {
            scanner.scanFile(mediaUri.getPath(), null);
        }
    }

    public void onScanCompleted(String path, Uri uri) {
        scanner.disconnect();
        mediaUri = uri;
        finishWithResult(RESULT_OK);
    }
}
