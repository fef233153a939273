package com.solvidor.VOIPManagerAndroid;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengine.VideoCaptureAndroid;

/*
 * On API level 10 and below, adds a 1x1 local renderer surface and hands it to the capture code as preview.
 */
public class AndroidCameraSurface extends RelativeLayout {

	public AndroidCameraSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Applies only on API 10 and below; newer levels get a plain empty RelativeLayout.
		if (Build.VERSION.SDK_INT <= 10) { //limit this hack to api level 10
			VoXIPLogger.LogScopeEnter();

			SurfaceView fakeSurface = org.webrtc.videoengine.ViERenderer.CreateLocalRenderer(context);
			VoXIPLogger.LogDebug("fake surface created: "+fakeSurface);

			// A 1x1 view pinned to the top right corner with no margins.
			LayoutParams lp = new LayoutParams(1,1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.setMargins(0, 0, 0, 0);

			setBackgroundColor(0xFF000000);
			// The surface is attached to this layout before the local renderer is passed to the
			// capture code as preview.
			addView(fakeSurface,lp);
			VideoCaptureAndroid.setLocalPreview(org.webrtc.videoengine.ViERenderer.GetLocalRenderer());
			VoXIPLogger.LogScopeExit();
		}
    }

}
