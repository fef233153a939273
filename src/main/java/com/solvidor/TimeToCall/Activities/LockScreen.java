/*
 * Bare full-screen activity that wakes the display, dismisses the keyguard and shows over the lock
 * screen. While alive it keeps a LockScreenReceiver registered for CallHandler's call events and
 * reports itself to CallHandler on resume. It finishes as soon as it is paused and ignores back.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.infrastructure.logging.Logger;

public class LockScreen extends Activity {
	protected boolean locked;
	/**
	 * Created with the activity, registered in onCreate, then unregistered and nulled in
	 * onDestroy.
	 */
	private LockScreenReceiver screenReceiver = new LockScreenReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
			Logger.getInstance().debug("LockScreen:onCreate ");
			super.onCreate(savedInstanceState);
			// requestWindowFeature must come before any content is added to the window.
			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			// The mask covers FULLSCREEN and BLUR_BEHIND but the value holds only FULLSCREEN, so
			// fullscreen is set and blur-behind is cleared.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN
							| WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
		            WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON	);
			locked = false;
			registerReceiver(screenReceiver, CallHandler.callEventsFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
			Logger.getInstance().debug("LockScreen:onDestroy ");
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		
	}

	@Override
	protected void onPause() {
			super.onPause();
			Logger.getInstance().debug("LockScreen.onPause");
			// Any pause ends the activity, so each showing is a fresh instance that registers its
			// receiver again.
			finish();			

	}

	@Override
	protected void onResume() {
			super.onResume();
			Logger.getInstance().debug("LockScreen.onResume");
			CallHandler.onScreenResumed(this);
	}

	@Override
    public void onBackPressed()
	{
		Logger.getInstance().debug("LockScreen:onBackPressed ");

		//prevent user from leaving this screen...
	}



}
