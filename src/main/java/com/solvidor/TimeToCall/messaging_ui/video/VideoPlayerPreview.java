/*
 * A SurfaceView for video playback that shrinks to the video's frame ratio once setVideoDimensions
 * gives it a size, and tells a listener when the surface changes. onMeasure writes the fitted size
 * into the layout params, remembering the originals the first time. setVideoDimensions restores
 * those originals before the next measure. Each new video is therefore fitted against the original
 * space rather than the previous fit.
 */
package com.solvidor.TimeToCall.messaging_ui.video;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class VideoPlayerPreview extends SurfaceView implements SurfaceHolder.Callback{

    private SurfaceHolder mHolder;
    private Point mVideoSize;
    /**
     * Layout param sizes from before the first fit; null when nothing has been overwritten.
     */
    private Point mOriginalLayoutSize;
    private VideoPlayerPreviewListener mListener;

    public VideoPlayerPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public VideoPlayerPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public VideoPlayerPreview(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            mHolder = getHolder();
            mHolder.addCallback(this);
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // Until dimensions are given, the view measures normally.
        if(mVideoSize != null) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            float aspectRatio = (float) mVideoSize.x / mVideoSize.y;

            // With 1080x1920 of space and a 640x480 video, the ratio is 1.333. Since 0.5625 is not
            // greater, the height becomes 1080/1.333=810, giving 1080x810.
            if ((float) width / height > aspectRatio) {
                width = (int) (height * aspectRatio);
            } else {
                height = (int) (width / aspectRatio);
            }
            // Recorded only on the first fit, so fitted sizes are never mistaken for the
            // originals.
            if (mOriginalLayoutSize == null) {
                mOriginalLayoutSize = new Point(VideoPlayerPreview.this.getLayoutParams().width,
                        VideoPlayerPreview.this.getLayoutParams().height);
            }
            // The fitted size is also written into the layout params so the parent lays the view
            // out at that size.
            VideoPlayerPreview.this.getLayoutParams().width = width;
            VideoPlayerPreview.this.getLayoutParams().height = height;
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Only surface changes are forwarded; creation and destruction are ignored.
        if(mListener != null) {
            mListener.onSurfaceChanged();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    public SurfaceHolder getSurfaceHolder() {
        return mHolder;
    }

    public Surface getSurface() {
        return  mHolder.getSurface();
    }

    public void setVideoDimensions(int width, int height) {
        // Undoes the previous fit so the next measure starts from the original size.
        if (mOriginalLayoutSize != null) {
            getLayoutParams().width = mOriginalLayoutSize.x;
            getLayoutParams().height = mOriginalLayoutSize.y;
            mOriginalLayoutSize = null;
        }
        mVideoSize = new Point(width, height);
        requestLayout();
    }

    public void setListener(VideoPlayerPreviewListener listener) {
        mListener = listener;
    }

    public interface VideoPlayerPreviewListener {
        void onSurfaceChanged();
    }
}
