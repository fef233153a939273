/*
 * Full-screen loading indicator started for a result with request code 1, showing an animated
 * image and a message passed in the intent. Callers of showWithBackOption decide whether back may
 * close it, and show always passes false. The extras written in showWithBackOption are read back
 * in onCreate under the same keys.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvidor.TimeToCall.R;

public class LoadingActivity extends Activity {
	private boolean shouldEnableBack;
	private AnimationDrawable animation;
	
	public static void show(Activity activity, String loadingMessege) {
		showWithBackOption(activity, loadingMessege, false);
	}
	
	public static void showWithBackOption(Activity activity,
			String loadingMessege, boolean shouldEnableBack) {
		Intent intent = new Intent(activity, LoadingActivity.class);
		// This key must match the one read in onCreate, spelling included.
		intent.putExtra("loadingMasseage", loadingMessege);
		intent.putExtra("shouldEnableBack", shouldEnableBack);
		activity.startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
			
		ImageView dialogLoading = (ImageView)findViewById(R.id.loading_image);
    	// Set the animation as background; it is compiled to an AnimationDrawable object.
    	dialogLoading.setBackgroundResource(R.drawable.loading_animation);	
    	animation = (AnimationDrawable) dialogLoading.getBackground();
    	
    	shouldEnableBack = getIntent().getBooleanExtra("shouldEnableBack", false);
    	
    	String loadingMasseage = getIntent().getStringExtra("loadingMasseage");
    	
    	// A missing extra shows empty text instead of passing null to the view.
    	if (loadingMasseage==null) {
    		loadingMasseage = "";
		}
    	
    	((TextView)findViewById(R.id.loading_text)).setText(loadingMasseage);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Started here, not in onCreate, because an AnimationDrawable cannot start before the
		// window is attached; this also runs when focus is lost.
		animation.start();
	}

	@Override
	public void onBackPressed() {
		// Back only works when the caller enabled it.
		if (shouldEnableBack) {
			super.onBackPressed();
		}
	}

}
