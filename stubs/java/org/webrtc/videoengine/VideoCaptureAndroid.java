package org.webrtc.videoengine;

import android.view.SurfaceHolder;

/**
 * Stand-in for the WebRTC video engine's camera capture (outside code that no registry serves).
 * Keeps the preview surface; nothing is captured.
 */
public class VideoCaptureAndroid {
	static SurfaceHolder localPreview;

	public static void setLocalPreview(SurfaceHolder holder) {
		localPreview = holder;
	}
}
