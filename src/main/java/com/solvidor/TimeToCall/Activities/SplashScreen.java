/*
 * Invisible trampoline: it suppresses the transition animation, makes its window transparent,
 * finishes itself and forwards its launching intent to SplashActivity.start.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.solvidor.TimeToCall.FTF.Activities.SplashActivity;
import com.solvidor.infrastructure.logging.Logger;

public class SplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		Logger.getInstance().debug("SplashScreen.onCreate");
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// finish() only marks the activity to close after onCreate returns, so the start call
		// below still runs with this context.
		finish();
		SplashActivity.start(this, getIntent());
	}

	@Override
	protected void onDestroy() {
		Logger.getInstance().debug("SplashScreen.onDestroy");
		super.onDestroy();
	}
}
