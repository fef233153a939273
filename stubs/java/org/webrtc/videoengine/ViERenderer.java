package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Stand-in for the WebRTC video engine's renderer factory (outside code that no registry serves).
 * Hands out views that render nothing.
 */
public class ViERenderer {
	private static SurfaceHolder localRenderer;

	public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
		return useOpenGLES2 ? new ViEAndroidGLES20(context) : new SurfaceView(context);
	}

	public static SurfaceView CreateLocalRenderer(Context context) {
		SurfaceView view = new SurfaceView(context);
		localRenderer = view.getHolder();
		return view;
	}

	public static SurfaceHolder GetLocalRenderer() {
		return localRenderer;
	}
}
