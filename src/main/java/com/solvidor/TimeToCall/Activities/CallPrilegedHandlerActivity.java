package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;

/**
 * This CallPrilegedHandlerActivity handles call-privileged intent action.
 * This activity gets intent and passes it on to the SplashScreen.
 *
 */
public class CallPrilegedHandlerActivity extends Activity {

	/**
	 * Forwards a call-privileged intent to the splash screen and finishes.
	 */        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.getInstance().debug(LogCategory.ACTIVITIES, "CallPrilegedHandlerActivity onCreate");
		Intent intent = getIntent();
		super.onCreate(savedInstanceState);
		//Check for the target-action intent.
		if("android.intent.action.CALL_PRIVILEGED".equals(intent.getAction())) {
			Intent newIntent = new Intent(this, SplashScreen.class);
			newIntent.setAction("android.intent.action.CALL_PRIVILEGED");
			// Extras and data are copied so the splash screen receives the same call request.
			newIntent.putExtras(intent);
			newIntent.setData(intent.getData());
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newIntent);			
			Logger.getInstance().info(LogCategory.ACTIVITIES, "CallPrilegedHandlerActivity onCreate, redirection mode CALL_PRIVILEGED");
		} 
		
		// Finishes in every case, so this activity never stays on the back stack.
		CallPrilegedHandlerActivity.this.finish();
	}
}
