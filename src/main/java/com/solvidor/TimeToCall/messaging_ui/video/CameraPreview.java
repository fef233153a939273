/*
 * A ViewGroup wrapping one SurfaceView that shows a camera preview centred at the camera's frame
 * ratio. initCamera and switchToNextCamera open cameras on worker threads through the two
 * runnables, which write mCameraID and mPreviewSize directly and hand the camera to the listener.
 * setCamera stores the camera and requests layout. Surface callbacks attach the holder and start
 * or stop the preview, and onLayout sizes the child from mPreviewSize. Switching releases the
 * current camera before the next one is opened.
 */
package com.solvidor.TimeToCall.messaging_ui.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;

import java.io.IOException;
import java.util.Locale;

public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * Frame size from the camcorder profile, written by the init runnable; while null, onLayout
     * uses the view's swapped dimensions.
     */
    Point mPreviewSize;
    /**
     * -1 means no camera chosen yet; the init runnable then picks the first front camera.
     */
    int mCameraID = -1;

    final LogCategory TAG = RecorderActivity.TAG;
    CameraPreviewListener mListener;
    private boolean mIsFrontFacingCamera;

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public CameraPreview(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor no surface is created, so mSurfaceView and mHolder stay null there.
        if (!isInEditMode()) {
            mSurfaceView = new SurfaceView(context);
            addView(mSurfaceView);

            mHolder = mSurfaceView.getHolder();
            mHolder.addCallback(this);
            // The push-buffers type is required for camera preview surfaces on older Android
            // versions and ignored on newer ones.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

   /**
    * Starts a new thread on each call; the camera arrives through mListener, so setListener must
    * come first.
    */
   public void initCamera(final Activity activity) {
        Thread initCamera = new Thread(new CameraInitRunnable(this, activity),"initCamera");
        initCamera.start();
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
        if (mCamera != null) {
            requestLayout();
        }
    }

    /**
     * Does nothing until a camera has been set.
     */
    public void switchToNextCamera(Activity activity) {
        if (mCamera != null) {
            Thread initCamera = new Thread(new CameraSwitchRunnable(this,activity),"switchToNextCamera");
            initCamera.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            Logger.getInstance().debug(TAG, "onMeasure()");
            // Takes whatever size the parent allows; the frame ratio is applied in onLayout
            // instead.
            final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isInEditMode()) {
            Logger.getInstance().debug(TAG, "onLayout()");
            if (getChildCount() > 0) {
                final View child = getChildAt(0);

                final int width = r - l;
                final int height = b - t;

                // Without a preview size the view's sides are swapped as defaults, so a 1080x1920
                // view assumes 1920x1080.
                int previewWidth = height;
                int previewHeight = width;
                if (mPreviewSize != null) {
                    previewWidth = mPreviewSize.x;
                    previewHeight = mPreviewSize.y;
                }

                // Center the child SurfaceView within the parent.
                if (width * previewWidth > height * previewHeight) {
                    final int scaledChildWidth = previewHeight * height / previewWidth;
                    child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
                } else {
                    final int scaledChildHeight = previewWidth * width / previewHeight;
                    child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!isInEditMode()) {
            Logger.getInstance().debug(TAG, "surfaceCreated()");
            try {
                // With no camera yet, the holder is attached later by startCameraPreview.
                if (mCamera != null) {
                    mCamera.setPreviewDisplay(holder);
                }
            } catch (IOException exception) {
                Logger.getInstance().error(TAG, "IOException caused by setPreviewDisplay()", exception);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.getInstance().debug(TAG, "surfaceDestroyed()");
        // Only stops the preview; releaseCamera frees the camera.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public void setListener(CameraPreviewListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Logger.getInstance().debug(TAG, "surfaceChanged()");
        // Every surface change restarts the preview with the current parameters.
        startCameraPreview();
    }

    public void startCameraPreview() {
        try {
            // Does nothing until both a camera and a preview size exist.
            if (mCamera != null && mPreviewSize != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                // On the HTC models matched below, the camera keeps its default preview size.
                if (shouldSetPreviewSize()) {
                    parameters.setPreviewSize(mPreviewSize.x, mPreviewSize.y);
                    Logger.getInstance().debug(TAG, "startCameraPreview() parameters.setPreviewSize(%s)  cameraPreview(width=%d height=%d)", mPreviewSize.toString(), getWidth(), getHeight());
                }
                // Lets onLayout re-centre the surface with the current mPreviewSize.
                requestLayout();
                // Important: Call startPreview() to start updating the preview
                // surface.
                mCamera.setPreviewDisplay(mHolder);
                // If setParameters fails, the stack trace is printed and the preview starts with
                // the camera's existing parameters.
                try{
                    mCamera.setParameters(parameters);
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                mCamera.startPreview();

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean shouldSetPreviewSize() {
        return !isThunderbolt();
    }

    public boolean isThunderbolt() {
        String m = Build.MODEL.toLowerCase(Locale.ENGLISH);
        // Matches manufacturer HTC with a model containing "thunderbolt" or "6400", ignoring case.
        return (Build.MANUFACTURER.equalsIgnoreCase("HTC") && (m.contains("thunderbolt") || m.contains("6400")));
    }

    public SurfaceHolder getSurfaceHolder() {
        return mHolder;
    }

    public Surface getSurface() {
        return mHolder.getSurface();
    }

    public Camera getCamera() {
        return mCamera;
    }

    public int getCameraID() {
        return mCameraID;
    }

    /**
     * Nulls the field so later null checks see no camera.
     */
    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
    public void setCameraDisplayOrientation(Activity activity,
                                            int cameraId, Camera camera) {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = getWindowRotation(activity);
        int degrees = 0;
        // Front camera example: sensor 270 and rotation 90 give (270+90)%360=0, and then 0. Back
        // camera example: sensor 90 and rotation 0 give 90.
        mIsFrontFacingCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (mIsFrontFacingCamera) {
            degrees =  (info.orientation + rotation) % 360;
            degrees = (360 - degrees) % 360;  // compensate the mirror
        } else {  // back-facing
            degrees = (info.orientation - rotation + 360) % 360;
        }
        camera.setDisplayOrientation(degrees);
    }
    public static int getWindowRotation(Activity activity){
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            // Unknown values fall through to 0, because default shares the ROTATION_0 case.
            default:
            case Surface.ROTATION_0: rotation = 0; break;
            case Surface.ROTATION_90: rotation = 90; break;
            case Surface.ROTATION_180: rotation = 180; break;
            case Surface.ROTATION_270: rotation = 270; break;
        }
        return rotation;
    }

    /**
     * Returns the index of the first front-facing camera, or 0 when there is none.
     */
    static int getFirstCameraIdToUse() {
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    public boolean isFrontFacingCamera() {
        return mIsFrontFacingCamera;
    }

    @Override
    public void setVisibility(int visibility) {
        // Applied to the child surface as well, so the surface hides and shows along with this
        // view.
        mSurfaceView.setVisibility(visibility);
        super.setVisibility(visibility);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CamcorderProfile getCamcorderProfile() {
        int profile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && CamcorderProfile.hasProfile(getCameraID(), CamcorderProfile.QUALITY_480P)) {
            profile = CamcorderProfile.QUALITY_480P;
        } else {
            profile = CamcorderProfile.QUALITY_LOW;
        }
        Logger.getInstance().debug(TAG, "getCamcorderProfile getCameraID()=%d profile=%d", getCameraID(), profile);
        return CamcorderProfile.get(getCameraID(), profile);
    }

    /**
     * Called on the worker thread that opened the camera, with null when opening failed.
     */
    public interface CameraPreviewListener {
        void onCameraInited(Camera camera);
    }
}
