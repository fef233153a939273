package org.webrtc.videoengine;

import android.app.ActivityManager;
import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for the WebRTC video engine's OpenGL ES 2.0 renderer view (outside code that no
 * registry serves). A plain SurfaceView that renders nothing.
 */
public class ViEAndroidGLES20 extends SurfaceView {
	public ViEAndroidGLES20(Context context) {
		super(context);
	}

	/** True when the device declares OpenGL ES 2.0 or later. */
	public static boolean IsSupported(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}

	public void SetRotationAndScale(int rotation, float scaleX, float scaleY) {
		setRotation(rotation);
		setScaleX(scaleX);
		setScaleY(scaleY);
	}

	public void SetRotationAndScaleWithAnimation(int rotation, float scaleX, float scaleY, int durationMs) {
		animate().rotation(rotation).scaleX(scaleX).scaleY(scaleY).setDuration(durationMs);
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
