/*
 * Opens a camera off the main thread for a CameraPreview and reports it through the preview's
 * listener. It uses the preview's camera id, or the first front camera when none is set. It tries
 * up to three times, one second apart, and on success sets display orientation and preview size
 * from the camcorder profile. The listener is called even if every attempt fails, and then gets
 * null.
 */
package com.solvidor.TimeToCall.messaging_ui.video;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;

import com.solvidor.infrastructure.logging.Logger;

class CameraInitRunnable implements Runnable{
    final CameraPreview preview;
    final Activity activity;

    CameraInitRunnable(CameraPreview preview, Activity activity){
        this.preview = preview;
        this.activity = activity;
    }

    @Override
    public void run() {
        Camera camera = null;
        // The pre-decrement test runs with 2, 1 and 0, so a start of 3 gives three attempts.
        int retryTime = 3;
        // A negative id means no camera chosen yet.
        preview.mCameraID = preview.mCameraID >= 0 ? preview.mCameraID : CameraPreview.getFirstCameraIdToUse();
        while (camera == null && --retryTime >= 0) {
            try {
                camera = Camera.open(preview.mCameraID);
                preview.setCameraDisplayOrientation(activity, preview.mCameraID, camera);

                CamcorderProfile camcorderProfile = preview.getCamcorderProfile();
                preview.mPreviewSize = new Point(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
                Logger.getInstance().debug(preview.TAG, "initCamera() mPreviewSize=%s cameraPreview(width=%d height=%d)",preview.mPreviewSize.toString(), preview.getWidth(), preview.getHeight());
            }catch (Exception ex){
                ex.printStackTrace();
                Logger.getInstance().error(preview.TAG, "camera.open failed tryCount=%d", retryTime);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        // Runs on this worker thread; mListener must be set beforehand, and camera may be null.
        preview.mListener.onCameraInited(camera);
    }
}
