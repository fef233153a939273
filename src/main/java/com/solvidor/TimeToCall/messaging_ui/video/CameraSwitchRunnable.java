/*
 * Moves a CameraPreview to the next camera: releases the current one, advances mCameraID
 * cyclically, then reopens via initCamera.
 */
package com.solvidor.TimeToCall.messaging_ui.video;

import android.app.Activity;
import android.hardware.Camera;

class CameraSwitchRunnable implements Runnable{

    final CameraPreview preview;
    final Activity activity;
    CameraSwitchRunnable(CameraPreview preview, Activity activity){
        this.preview = preview;
        this.activity = activity;
    }

    @Override
    public void run() {
        preview.releaseCamera();
        // With two cameras, id 1 wraps to 0.
        preview.mCameraID = (++preview.mCameraID) % Camera.getNumberOfCameras();
        preview.initCamera(activity);
    }
}
