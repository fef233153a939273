/*
 * Gives fragment activity subclasses shared lifecycle behaviour. onCreate either force-finishes
 * the activity, when SolvidorActivity.appIndicator is false and the class is not in
 * allowedActivities, or runs the subclass's setupContent and then looks up the optional background
 * ImageView. onStart and onStop raise and lower SolvidorActivity.startedCount and decode and
 * release the background bitmap, while onCreate and onDestroy do the same for activityCount. Most
 * callbacks log the activity's simple class name under the ACTIVITIES category.
 */
package com.solvidor.components;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.DebugUtils;
import com.solvidor.infrastructure.util.DimensionUtils;

/**
 * Base for fragment activities. It keeps the shared created and started counters in
 * SolvidorActivity, logs lifecycle events, and holds a background bitmap only between onStart and
 * onStop.
 */
public abstract class SolvidorFragmentActivity extends FragmentActivity {

	private String activityName;

	/**
	 * In each of these id fields, -1 means not set; onCreate, onStart and onStop test for it
	 * before using the id.
	 */
	private int backgroundViewId = -1;
	private int backgroundResourceId = -1;
	private int detachViewId = -1;
	/**
	 * The bitmap is non-null only between a successful decode in onStart and its recycle in
	 * onStop.
	 */
	private ImageView backgroundView = null;
	private Bitmap backgroundBitmap = null;

	/**
	 * Called from onCreate after super.onCreate and the extras logging, and only when the activity
	 * is not force-finished; the background view is looked up after it returns.
	 */
	protected abstract void setupContent(Bundle savedInstanceState);

	@Override
	public void onAttachedToWindow () {
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected void onNewIntent (Intent intent) {
		Logger.getInstance().log(LogCategory.ACTIVITIES, "FragmentActivity %1$s %2$s", 
				activityName, "onNewIntent");
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.getInstance().log(LogCategory.ACTIVITIES, "FragmentActivity %1$s %2$s %3$s %4$s", 
				activityName ,"onActivityResult", "requestCode:" + requestCode, "resultCode: " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart () {
		// Incremented before super.onStart and decremented in onStop, so each start and stop pair
		// leaves the count unchanged.
		SolvidorActivity.startedCount++;
		Logger.getInstance().log(LogCategory.ACTIVITIES, "FragmentActivity %1$s %2$s %3$s %4$s", 
				activityName, "onStart", SolvidorActivity.startedCount, "Started Activities");
		// The bitmap is decoded on each start rather than once in onCreate, so it is held only
		// from here to onStop.
		if (backgroundView != null && backgroundResourceId != -1) {
			try {
				backgroundView.setDrawingCacheEnabled(false);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Purgeable, input-shareable bitmaps let older Android versions free the pixel
				// memory and decode it again on demand.
				options.inPurgeable = true;
				options.inInputShareable = true;
				backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundResourceId, options);
				backgroundView.setImageBitmap(backgroundBitmap);
			} catch (Throwable e) {
				backgroundBitmap = null;
				Logger.getInstance().error("Error loading background, Throwable[%1$s]", DebugUtils.getStackTraceString(e));
				backgroundView.setBackgroundColor(Color.WHITE);
			}
		}
		super.onStart();
	}

	@Override
	protected void onResume () {
		Logger.getInstance().log(LogCategory.ACTIVITIES, "FragmentActivity %1$s %2$s", 
				activityName, "onResume vc=" + DebugUtils.getViewCount(this));
		super.onResume();
	}

	@Override
	protected void onPause () {
		Logger.getInstance().log(LogCategory.ACTIVITIES, "FragmentActivity %1$s %2$s", 
				activityName, "onPause vc=" + DebugUtils.getViewCount(this));
		super.onPause();
	}

	@Override
	protected void onStop () {
		SolvidorActivity.startedCount--;
		Logger.getInstance().log(LogCategory.ACTIVITIES, "FragmentActivity %1$s %2$s %3$s %4$s", 
				activityName, "onStop", SolvidorActivity.startedCount, "Remaining Running Activities");

		// Only a bitmap decoded in onStart is released; if the decode failed it is already null
		// and the white background stays.
		if (backgroundView != null && backgroundResourceId != -1 && backgroundBitmap != null) {
			// Clearing the drawable callbacks drops their references back to the view before the
			// bitmap is recycled.
			if (backgroundView.getBackground() != null) {
				backgroundView.getBackground().setCallback(null);
			}
			if (backgroundView.getDrawable() != null) {
				backgroundView.getDrawable().setCallback(null);
			}
			// A recycled bitmap can't be drawn, so the view's image and background are cleared
			// right after it.
			backgroundBitmap.recycle();
			backgroundBitmap = null;
			backgroundView.setImageBitmap(null);
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy () {
		// Mirrors the increment at the start of onCreate, which runs even for force-finished
		// activities, so the count stays balanced.
		SolvidorActivity.activityCount--;
		Logger.getInstance().log(LogCategory.ACTIVITIES, "FragmentActivity %1$s %2$s %3$s %4$s", 
				activityName, "onDestroy", SolvidorActivity.activityCount, "Remaining Activities");
		View view = findViewById(detachViewId);
		if (view != null) {
			DimensionUtils.unbindView(view);
		}
		super.onDestroy();
	}


	@Override
	protected void onCreate (Bundle savedInstanceState) {
		SolvidorActivity.activityCount++;
		activityName = getClass().getSimpleName();
		// Activities are force-finished unless the app indicator is set or this class's fully
		// qualified name is in the allowed list.
		if (!SolvidorActivity.appIndicator && !SolvidorActivity.allowedActivities.contains(getClass().getName())) {
			Logger.getInstance().log(LogCategory.ACTIVITIES, "FragmentActivity %1$s %2$s %3$s %4$s", 
					activityName, "AppIndicator false, Force finishing activity", SolvidorActivity.activityCount,
					"Created Activities");
			// super.onCreate must still run for the framework to accept the activity; null means
			// no saved state is restored, and the zero transition closes it without animation.
			super.onCreate(null);
			finish();
			overridePendingTransition(0, 0);
		} else {
			// The hardware acceleration flag exists from Honeycomb on and is added before
			// super.onCreate and before any content is set.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
			super.onCreate(savedInstanceState);
			Logger.getInstance().log(LogCategory.ACTIVITIES, "FragmentActivity %1$s %2$s %3$s %4$s", 
					activityName, "onCreate", SolvidorActivity.activityCount, "Created Activities");
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				Logger.getInstance().log(LogCategory.ACTIVITIES, "FragmentActivity %1$s %2$s", 
						activityName, "Has Intent Extras");
				for (String key : extras.keySet()) {
					// Each key is left-aligned and padded to 20 characters, followed by the string
					// form of its value.
					Logger.getInstance().log(LogCategory.ACTIVITIES, "FragmentActivity %1$s       %2$-20s - %3$s", 
							activityName, key, extras.get(key));
				}	
			}

			setupContent(savedInstanceState);

			// Looked up only after setupContent, so the view is found in the content the subclass
			// has just set.
			if (backgroundViewId != -1) {
				backgroundView = (ImageView) findViewById(backgroundViewId);
			}
		}
	}
}
